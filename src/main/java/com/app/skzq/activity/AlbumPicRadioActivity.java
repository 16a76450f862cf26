package com.app.skzq.activity;

import com.zalterio.user.album.AlbumActivity;

/**
 * 单选头像: the same picker as AlbumActivity, with the same result (code 101, the picture's full
 * path in "checkedImgPaths").
 */
public class AlbumPicRadioActivity extends AlbumActivity {
}
