package com.app.skzq.bean;

/**
 * A circle (postBar_getTPostBar). The sign-in page only keeps it and checks it for null, so no
 * property is read.
 */
public class TPostBar {
}
