/*
 * ForegroundColorSpan subclass that adds no behavior and only passes the color through.
 */
package app.helpers

import android.text.style.ForegroundColorSpan

public class ForegroundColorSpan2(color : Int) : ForegroundColorSpan(color)
