/*
 * Carries the merged text, which is null when the merge dialog was cancelled, and the charset
 * selected for it.
 */
package com.melmelin.util.files.diff.ui;

import java.nio.charset.Charset;

public class MergeContentResult
{
    public String content;
    public Charset charset;
}
