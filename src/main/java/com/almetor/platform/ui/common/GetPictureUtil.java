/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.almetor.platform.ui.common;

public class GetPictureUtil {
}
