/*
 * Builds an uncompressed 24-bit BMP file in memory from raw pixel bytes: getByte sizes a
 * ByteBuffer with rowSize, writes the 14-byte file header and the 40-byte info header, then copies
 * each source row and skips its padding. intToWord and intToDWord produce the low-byte-first order
 * that BMP headers use. The shared static header fields give every image one plane, 24 bits per
 * pixel, and zero for compression, resolution and palette values.
 */
package com.rennodor.tools;

import java.nio.ByteBuffer;

public class BMPImage {
	private static byte[] bfType = new byte[] {'B', 'M'};

	private static final int BITMAPFILEHEADER_SIZE = 14;
	private static final int BITMAPINFOHEADER_SIZE = 40;

	private static int bfReserved1 = 0;
	private static int bfReserved2 = 0;
	private static int bfOffBits = BITMAPFILEHEADER_SIZE + BITMAPINFOHEADER_SIZE;

	private static int biSize = BITMAPINFOHEADER_SIZE;
	private static int biPlanes = 1;
	private static int biBitCount = 24;
	private static int biCompression = 0;
	private static int biXPelsPerMeter = 0;
	private static int biYPelsPerMeter = 0;
	private static int biClrUsed = 0;
	private static int biClrImportant = 0;

	/**
	 * Data must hold at least iWidth*iHeight*3 bytes or put throws. For example 320x240 needs
	 * 230400 bytes, and the result is 230454 bytes. iBufferSize is not read. Each row is padded
	 * to a multiple of 4 bytes, as BMP requires: a width of 250 gives rows of 752 bytes.
	 */
	public static byte[] getByte(byte[] Data,int iBufferSize,int iWidth, int iHeight) {
		System.gc();
	    

		// Padded pixel length: a 250x2 image gives 752*2 = 1504 bytes.
		int iLength = rowSize(iWidth) * iHeight;
		ByteBuffer bmpBuffer = ByteBuffer.allocate(iLength + BITMAPFILEHEADER_SIZE + BITMAPINFOHEADER_SIZE);

		writeBitmapFileHeader(bmpBuffer, iWidth, iHeight);
		writeBitmapInfoHeader(bmpBuffer, iWidth, iHeight);
		
	    for (int iRow = 0; iRow < iHeight; iRow++) {
	    	// Source rows have no padding, so row iRow starts at iRow*iWidth*3. BMP reads each
	    	// pixel as blue, green, red, and with a positive height the first stored row is the
	    	// bottom one.
	    	bmpBuffer.put(Data, iRow * iWidth * 3, iWidth * 3);
	    	// The skipped padding stays zero because ByteBuffer.allocate zero-fills its array.
	    	bmpBuffer.position(bmpBuffer.position() + rowSize(iWidth) - iWidth * 3);
	    }
	
		return bmpBuffer.array();

	}

	/** A row's length in the file: three bytes a pixel, rounded up to a multiple of 4. */
	private static int rowSize(int iWidth) {
		return (iWidth * 3 + 3) / 4 * 4;
	}

	  /**
	   * Low byte first: 0x1234 gives {0x34, 0x12}.
	   */
	  public static byte[] intToWord(int parValue)  {  
		    byte retValue[] = new byte[2];  
		    retValue[0] =(byte)  (parValue & 0x00FF);  
		    retValue[1] = (byte) (parValue >> 8 & 0x00FF);  
		    return retValue;  
		}  
	  
	  public static byte[] intToDWord(int parValue)  {  
		    byte retValue[] = new byte[4];  
		    retValue[0] = (byte) (parValue & 0x00FF);  
		    retValue[1] = (byte) (parValue >> 8 & 0x000000FF);  
		    retValue[2] = (byte) (parValue >> 16 & 0x000000FF);  
		    retValue[3] = (byte) (parValue >> 24 & 0x000000FF);  
		    return retValue;  
	  }  
	 
		
	/**
	 * Writes 2+4+2+2+4 = 14 bytes. For 250x2, bfSize is 1504+54 = 1558, and bfOffBits 54 points
	 * past both headers.
	 */
	private static void writeBitmapFileHeader(ByteBuffer bmpBuffer, int iWidth, int iHeight) {
		int bfSize = rowSize(iWidth) * iHeight + BITMAPFILEHEADER_SIZE + BITMAPINFOHEADER_SIZE;

	    bmpBuffer.put(bfType);  		
		bmpBuffer.put(intToDWord(bfSize)); 	
		bmpBuffer.put(intToWord(bfReserved1));		
		bmpBuffer.put(intToWord(bfReserved2));		
		bmpBuffer.put(intToDWord(bfOffBits));	
	

	}

	/**
	 * Writes the 40 bytes in BMP field order.
	 */
	private static void writeBitmapInfoHeader(ByteBuffer bmpBuffer, int iWidth, int iHeight) {
		int biSizeImage = rowSize(iWidth) * iHeight;
		bmpBuffer.put(intToDWord(biSize));	
		bmpBuffer.put(intToDWord(iWidth));	
		bmpBuffer.put(intToDWord(iHeight));
		bmpBuffer.put(intToWord(biPlanes));
		bmpBuffer.put(intToWord(biBitCount));
		bmpBuffer.put(intToDWord(biCompression));
		bmpBuffer.put(intToDWord(biSizeImage));
		bmpBuffer.put(intToDWord(biXPelsPerMeter));
		bmpBuffer.put(intToDWord(biYPelsPerMeter));
		bmpBuffer.put(intToDWord(biClrUsed));
		bmpBuffer.put(intToDWord(biClrImportant));
	}
	
}
