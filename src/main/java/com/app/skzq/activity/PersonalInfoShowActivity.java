/*
 * Shows the signed-in user's profile held in WelcomeActivity.USER and lets the user edit it.
 * Tapping a row opens an editor screen for a result, and onActivityResult writes the returned
 * value into the matching text view and sets updateInfo; gender taps change the field directly.
 * Leaving by the title back icon or the back key sends every edited field to the server through
 * UpdateUser, but only when updateInfo is set, and updateUI or updateUINoData then closes the
 * screen. A new avatar is uploaded at once by SetImgAddress, apart from the other fields, and the
 * logout button clears the stored session.
 */
package com.app.skzq.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.BitmapCompressionUtils;
import com.app.skzq.util.DateFormatUtils;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.HttpUtils;
import com.app.skzq.util.SharedPreferencesUtil;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.CircleImageView;
import com.app.skzq.view.LoadingDialog;
import com.zalterio.user.album.AlbumActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.FileInputStream;
import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class PersonalInfoShowActivity extends CommonActivity implements View.OnClickListener {

    /**
     * These text views double as the edit buffer: UpdateUser reads the values it sends straight
     * from them, so whatever is displayed is what gets saved.
     */
    private TextView nickname_tv, signature_tv, address_tv, birthday_tv;
    private TextView genderBoy_tv, genderGirl_tv;
    private CircleImageView header_civ;

    /**
     * Set by any value returned from an editor screen and by any gender tap. Avatar changes do not
     * set it because they are uploaded on their own. While it is false, leaving just finishes with
     * no server call.
     */
    private boolean updateInfo = false;
    /**
     * gender holds the selected label, "男" or "女", or stays empty when the stored sex is neither;
     * it is sent as SEX. date stays empty unless the date picker returns one, and the stored
     * birthday is overwritten only when date is non-empty.
     */
    private String gender = "", date = "";
    /**
     * Created in SetImgAddress and dismissed in both upload callbacks.
     */
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set first, and initView runs after super.onCreate because it uses the
        // inherited title views commonTitle_title_tv and commonTitle_back_iv.
        setContentView(R.layout.activity_personalinfo_show);
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        commonTitle_title_tv.setText("编辑资料");

        findViewById(R.id.informationEditor_header_rl).setOnClickListener(this);
        header_civ = (CircleImageView) findViewById(R.id.informationEditor_header_civ);

        nickname_tv = (TextView) findViewById(R.id.informationEditor_nickname_tv);
        signature_tv = (TextView) findViewById(R.id.informationEditor_signature_tv);
        birthday_tv = (TextView) findViewById(R.id.informationEditor_birthday_tv);
        address_tv = (TextView) findViewById(R.id.informationEditor_address_tv);
        genderBoy_tv = (TextView) findViewById(R.id.informationEditor_genderBoy_tv);
        genderGirl_tv = (TextView) findViewById(R.id.informationEditor_genderGirl_tv);

        findViewById(R.id.informationEditor_nickname_rl).setOnClickListener(this);
        findViewById(R.id.informationEditor_signature_rl).setOnClickListener(this);
        findViewById(R.id.informationEditor_address_rl).setOnClickListener(this);
        findViewById(R.id.informationEditor_birthday_rl).setOnClickListener(this);
        findViewById(R.id.informationdeitor_logout_btn).setOnClickListener(this);

        genderBoy_tv.setOnClickListener(this);
        genderGirl_tv.setOnClickListener(this);

        DownloadPicUtils.URLREFRESH = System.currentTimeMillis();
        DownloadPicUtils.refreshUserHeadPortrait(WelcomeActivity.USER.getImgAddress(), header_civ);
        nickname_tv.setText(WelcomeActivity.USER.getName());

        // Summary and address are shown only when non-null and non-empty, and birthday only when
        // non-null. Otherwise the layout's default text stays in place, and UpdateUser will send
        // that text if another field is edited later.
        if (WelcomeActivity.USER.getSummary() != null && !WelcomeActivity.USER.getSummary().isEmpty())
            signature_tv.setText(WelcomeActivity.USER.getSummary());
        if (WelcomeActivity.USER.getBirthday() != null)
            birthday_tv.setText(DateFormatUtils.getDateString(WelcomeActivity.USER.getBirthday()));
        if (WelcomeActivity.USER.getAddress() != null && !WelcomeActivity.USER.getAddress().isEmpty())
            address_tv.setText(WelcomeActivity.USER.getAddress());

        // Only the two exact labels highlight a button. Any other sex value leaves both buttons
        // unhighlighted and gender empty.
        if (WelcomeActivity.USER.getSex() != null && !WelcomeActivity.USER.getSex().isEmpty()) {
            if (WelcomeActivity.USER.getSex().equals("男")) {
                genderBoy_tv.setBackgroundColor(getResources().getColor(R.color.main_blue));
                genderGirl_tv.setBackgroundColor(getResources().getColor(R.color.white));
                gender = "男";
            } else if (WelcomeActivity.USER.getSex().equals("女")) {
                genderGirl_tv.setBackgroundColor(getResources().getColor(R.color.main_blue));
                genderBoy_tv.setBackgroundColor(getResources().getColor(R.color.white));
                gender = "女";
            }
        }
        // Same choice as onKeyDown, so the icon and the hardware back key save in the same way.
        commonTitle_back_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (updateInfo)
                    UpdateUser();
                else
                    finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is shared by the three PersonalInfoEditorActivity launches, and the
        // result code tells which field came back: 1 nickname, 2 signature, 3 address, each read
        // from the "return" extra. Example: the signature editor returns resultCode 2, so
        // signature_tv gets the text and updateInfo becomes true.
        switch (requestCode) {
            case 1:
                if (data != null) {
                    if (resultCode == 1) {
                        nickname_tv.setText(data.getStringExtra("return"));
                        updateInfo = true;
                    } else if (resultCode == 2) {
                        signature_tv.setText(data.getStringExtra("return"));
                        updateInfo = true;
                    } else if (resultCode == 3) {
                        address_tv.setText(data.getStringExtra("return"));
                        updateInfo = true;
                    }
                }
                break;
            // Request code 2 is the date picker. Only resultCode 1 is accepted, and the "date"
            // extra is both displayed and kept in date for UpdateUser.
            case 2:
                if (data != null) {
                    if (resultCode == 1) {
                        date = data.getStringExtra("date");
                        birthday_tv.setText(date);
                        updateInfo = true;
                    }
                }
                break;
            // Request code 100 comes from the album screen; resultCode 101 carries the chosen file
            // path in the "checkedImgPaths" extra.
            case 100:
                if (resultCode == 101) {
                    try {
                        FileInputStream fis = new FileInputStream(data.getStringExtra("checkedImgPaths"));
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;
                        // BitmapFactory rounds a sample size down to a power of two, so 10 acts as
                        // 8. A 3000x4000 photo therefore decodes to about 375x500.
                        options.inSampleSize = 10;
                        Bitmap bitmap = BitmapFactory.decodeStream(fis, null, options);
                        fis.close();
                        // The downsampled bitmap is both shown and uploaded. A missing file or a
                        // decode error lands in the catch, which shows a failure toast and skips
                        // the upload.
                        header_civ.setImageBitmap(bitmap);
                        SetImgAddress(bitmap);
                    } catch (Exception e) {
                        Toast.makeText(this, "设置头像失败", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.informationEditor_header_rl:
                // 跳转到头像编辑相册
                startActivityForResult(new Intent(this, AlbumActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), 100);
                break;
            case R.id.informationEditor_nickname_rl:
                // 跳转到编辑昵称
                Intent itNickname = new Intent(this, PersonalInfoEditorActivity.class);
                itNickname.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // flag selects the field in PersonalInfoEditorActivity, and value pre-fills it
                // with the current text. The reply comes back under request code 1 with the same
                // number as its result code.
                itNickname.putExtra("flag", 1);
                itNickname.putExtra("value", nickname_tv.getText().toString());
                startActivityForResult(itNickname, 1);
                break;
            case R.id.informationEditor_signature_rl:
                // 编辑个性签名
                Intent itSignature = new Intent(this, PersonalInfoEditorActivity.class);
                itSignature.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                itSignature.putExtra("flag", 2);
                itSignature.putExtra("value", signature_tv.getText().toString());
                startActivityForResult(itSignature, 1);
                break;
            // Each gender tap swaps the highlight and marks the profile as edited, even when the
            // already selected button is tapped again.
            case R.id.informationEditor_genderBoy_tv:
                genderBoy_tv.setBackgroundColor(getResources().getColor(R.color.main_blue));
                genderGirl_tv.setBackgroundColor(getResources().getColor(R.color.white));
                gender = "男";
                updateInfo = true;
                break;
            case R.id.informationEditor_genderGirl_tv:
                genderGirl_tv.setBackgroundColor(getResources().getColor(R.color.main_blue));
                genderBoy_tv.setBackgroundColor(getResources().getColor(R.color.white));
                gender = "女";
                updateInfo = true;
                break;
            // The date picker gets no current value; its reply arrives under request code 2.
            case R.id.informationEditor_birthday_rl:
                // 编辑生日
                Intent intentDate = new Intent(this, DialogDateActivity.class);
                intentDate.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intentDate, 2);
                break;
            case R.id.informationEditor_address_rl:
                // 编辑地址
                Intent itAddress = new Intent(this, PersonalInfoEditorActivity.class);
                itAddress.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                itAddress.putExtra("flag", 3);
                itAddress.putExtra("value", address_tv.getText().toString());
                startActivityForResult(itAddress, 1);
                break;
            case R.id.informationdeitor_logout_btn:
                // 退出登录
                WelcomeActivity.USER = null;
                SharedPreferencesUtil.save(this, "user", "");
                SharedPreferencesUtil.save(this, "logintype", "");
                SharedPreferencesUtil.save(this, "number", "");
                SharedPreferencesUtil.save(this, "password", "");
                if (MainHomeActivity.instance != null)
                    MainHomeActivity.instance.refresh();// 刷新首页数据
                MobclickAgent.onProfileSignOff();
                Intent intent = new Intent(this, MainHomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                MainPersonalActivity.instance.finish();
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Posts the current image address as IMGADDRESS and the bitmap, converted by
     * BitmapCompressionUtils, as PHOTO to the "uploadImage" URL. Only RETURN_CODE "0001" counts as
     * success and sets MainPersonalActivity.UpdatePersonal. Any other code, a null code or a
     * transport failure shows a failure toast. WelcomeActivity.USER is left unchanged either way.
     */
    private void SetImgAddress(Bitmap bitmap) {
        dialog = new LoadingDialog(this);
        AjaxParams params = new AjaxParams();
        params.put("IMGADDRESS", WelcomeActivity.USER.getImgAddress());
        params.put("PHOTO", BitmapCompressionUtils.byte2InputStream(bitmap));
        HttpUtils.http().post(UrlUtils.url("uploadImage"), params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                ReturnData data = com.alibaba.fastjson.JSON.parseObject(t.toString(), ReturnData.class);
                dialog.dismiss();
                if (data.getRETURN_CODE() != null) {
                    switch (data.getRETURN_CODE()) {
                        case "0001":
                            Toast.makeText(PersonalInfoShowActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                            MainPersonalActivity.UpdatePersonal = true;
                            break;
                        default:
                            Toast.makeText(PersonalInfoShowActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
                            System.out.println("RETURN_CODE():" + data.getRETURN_CODE());
                            break;
                    }
                } else {
                    Toast.makeText(PersonalInfoShowActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
                    System.out.println("RETURN_CODE():null");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                dialog.dismiss();
                Toast.makeText(PersonalInfoShowActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
                System.out.println("errorNo:" + errorNo);
            }
        });
    }

    /**
     * Handles the reply to the getData call in UpdateUser, which uses task id 1. On "0001" the
     * already updated USER is serialized into the "user" preference and the screen closes. On
     * "0010" the screen stays open with a duplicate-name toast, so the nickname can be changed and
     * sent again on the next exit. Any other code shows a failure toast and closes. USER keeps the
     * new values in memory in every case, because UpdateUser set them before sending.
     */
    @Override
    protected void updateUI(int whichtask, String result) {
        super.updateUI(whichtask, result);
        switch (whichtask) {
            case 1:
                ReturnData parseObject = JSON.parseObject(result, ReturnData.class);
                switch (parseObject.getRETURN_CODE()) {
                    case "0001":
                        SharedPreferencesUtil.save(this, "user", JSON.toJSONString(WelcomeActivity.USER));
                        MainPersonalActivity.UpdatePersonal = true;
                        Toast.makeText(this, "修改资料成功", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    case "0010":
                        Toast.makeText(this, "用户名重复,请重试", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(this, "修改资料失败", Toast.LENGTH_SHORT).show();
                        System.out.println("RETURN_CODE():" + parseObject.getRETURN_CODE());
                        finish();
                        break;
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void updateUINoData(int whichtask) {
        super.updateUINoData(whichtask);
        switch (whichtask) {
            case 1:
                Toast.makeText(this, "修改资料失败", Toast.LENGTH_SHORT).show();
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Copies the displayed values into WelcomeActivity.USER before the request is sent, then posts
     * them. Example: with no date picked, date is "", so USER keeps its old birthday while
     * BIRTHDAY is still sent as an empty string. PROVINCE, CITY, DISTRICT, HEIGHT, WEIGHT and TEL
     * are sent empty on every call.
     */
    private void UpdateUser() {
        String name = nickname_tv.getText().toString();
        String summary = signature_tv.getText().toString();
        String address = address_tv.getText().toString();
        WelcomeActivity.USER.setName(name);
        WelcomeActivity.USER.setSummary(summary);
        WelcomeActivity.USER.setAddress(address);
        WelcomeActivity.USER.setSex(gender);
        if (!date.isEmpty())
            WelcomeActivity.USER.setBirthday(DateFormatUtils.getStringDate(date));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("USERID", WelcomeActivity.USER.getUserId());
        params.put("NAME", name);
        params.put("SUMMARY", summary);
        params.put("ADDRESS", address);
        params.put("SEX", gender);
        params.put("PROVINCE", "");
        params.put("CITY", "");
        params.put("DISTRICT", "");
        params.put("BIRTHDAY", date);
        params.put("HEIGHT", "");
        params.put("WEIGHT", "");
        params.put("TEL", "");
        // Task id 1 routes the reply to case 1 of updateUI or updateUINoData, and those methods
        // finish the screen.
        getData(this, UrlUtils.url("user_replenish"), params, 1, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is caught here, in place of the default close, so edits can be sent first. When
        // there are edits, the screen closes only after the server reply arrives. Every other key
        // is not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//判断是否为按下返回键
            if (updateInfo)
                UpdateUser();
            else
                finish();
            return false;
        }
        return false;
    }
}
