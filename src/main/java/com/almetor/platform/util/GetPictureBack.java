/*
 * Callback that receives the path of the picture once choosing or shooting is done.
 */
package com.almetor.platform.util;

/** 选图/拍照完成后回传图片路径 */
public interface GetPictureBack {
    void getBack(String path);
}
