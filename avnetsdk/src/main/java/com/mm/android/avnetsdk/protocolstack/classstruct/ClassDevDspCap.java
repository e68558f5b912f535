/*
 * Declares no fields or methods; an empty type.
 */
package com.mm.android.avnetsdk.protocolstack.classstruct;

public class ClassDevDspCap {
}
