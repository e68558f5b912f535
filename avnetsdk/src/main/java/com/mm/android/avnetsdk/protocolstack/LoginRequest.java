/*
 * Builds the login request from a username, password and random string; username and password must
 * be set before Serialize. The body holds the UTF-8 username, "&&", the password, a zero byte and
 * a "Random:" line ending in a blank line. Short credentials are also copied into the header.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;

public class LoginRequest implements IPDU{
	
	public String m_strUsername;
	public String m_strPassword;
	public String m_strRandom;
	
	public void setUsername(String username)
	{
		this.m_strUsername = username;
	}
	
	public void setPassword(String password)
	{
		this.m_strPassword = password;	
	}
	
	public void setRandom(String strRandom)
	{
		this.m_strRandom = strRandom;
	}
	
	public LoginRequest ()  
	{}

	@Override
	public byte[] Serialize() {
		
		String pwdRandom;

		byte[] byRet = null;
		byte[] usernameBytes = null;
    	byte[] passwordBytes = null;
    	try
		{
    		usernameBytes = m_strUsername.getBytes("utf-8");
    		passwordBytes = m_strPassword.getBytes("utf-8");
		}catch(UnsupportedEncodingException e)
		{	
			e.printStackTrace();
		}
    	
		int nUsernameLen = 0;
		int nPasswordLen = 0;

		if (null != usernameBytes)
		{
			nUsernameLen = usernameBytes.length;
		}

		if (null != passwordBytes)
		{
			nPasswordLen = passwordBytes.length;
		}
		
		pwdRandom = String.format("Random:%s\r\n\r\n", m_strRandom);

		byte[] pwdRandomBytes = null;
		try {
			pwdRandomBytes = pwdRandom.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
			
		// For username "admin", password "123456" and random "abc", this is 5 + 6 + 2 + 14 + 1 =
		// 28, so the buffer is 60 bytes. The name sits at 32, "&&" at 37, the password at 39, the
		// zero at 45 and the random line from 46 to 59.
		int extLen = nUsernameLen + nPasswordLen + 2 + pwdRandomBytes.length + 1;
		byRet = new byte[32 + extLen];
		
		// The header bytes set here are fixed values, the same for every login.
		byRet[0] = (byte)0xa0;
	    byRet[3] = 0x60;
	    
	    ExtByte.DWORD(byRet, 4, extLen);
	    byRet[24] = 4;
	    byRet[25] = 1;
	    byRet[26] = 3;
	    byRet[27] = 0;
	    byRet[30] = (byte)0xa1;
	    byRet[31] = (byte)0xaa;
	    
	    System.arraycopy(usernameBytes, 0, byRet, 32, nUsernameLen);
	    byRet[32 + nUsernameLen] = (byte)0x26; //用户名与密码之间以"&&"分隔
	    byRet[32 + nUsernameLen + 1] = (byte)0x26;
	    System.arraycopy(passwordBytes, 0, byRet, 32 + nUsernameLen + 2, nPasswordLen);
	    byRet[32 + nUsernameLen + nPasswordLen + 2] = 0;
	    System.arraycopy(pwdRandomBytes, 0, byRet, 32 + nUsernameLen +2 + nPasswordLen + 1, pwdRandomBytes.length);
	    
	    // When both encoded names are at most 8 bytes, they also go into the header's 8-byte
	    // fields at 8 and 16; longer ones appear only in the body.
	    if (nUsernameLen <= 8 && nPasswordLen <= 8)
	    {	    	
		    if (null != usernameBytes)
			{
		    	System.arraycopy(usernameBytes, 0, byRet, 8, nUsernameLen);
			}
		    
		    if (null != passwordBytes)
			{
		    	System.arraycopy(passwordBytes, 0, byRet, 16, nPasswordLen);
			}
	    }

		return byRet;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;
	}

}
