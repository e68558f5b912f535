package com.mm.android.avnetsdk.param;

/**
 * Declares no fields; an empty output type for a talk request.
 */
public class AV_OUT_Talk {
}
