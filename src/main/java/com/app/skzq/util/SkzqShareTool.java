/*
 * Opens the ShareSDK one-key share screen preset for a single platform: Sina Weibo, WeChat
 * friends, WeChat Moments, QQ or QZone. Each share method builds a fresh OnekeyShare, sets its
 * platform, image and text (and, for all but weibo, a title and link), then calls show with the
 * given context; nothing is kept between calls. The plain-named variants pass the caller's HTML
 * through textBuild, which pulls one styled paragraph out of it, and fall back to the title when
 * that yields nothing, while the variants ending in 2 send the text as given. When imgurl is
 * empty, each method points at a fixed file on external storage instead of a network image.
 */
package com.app.skzq.util;

import android.content.Context;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 分享工具类
 */
public class SkzqShareTool {
    /**
     * 分享到新浪微博
     *
     * @param context
     * @param title   分享的文字
     * @param imgurl  分享的图片
     */
    public static void weibo(final Context context, String title, final String imgurl) {
        // Weibo gets only text and an image: no title or link is set, so the title argument
        // becomes the whole post body.
        OnekeyShare oks = new OnekeyShare();
        oks.setPlatform(SinaWeibo.NAME);
        oks.setText(title);
        // imgurl must not be null, since length() is read directly; an empty string switches to
        // the local image path in the else branch.
        if (imgurl.length() > 0) {
            //分享网络图片
            oks.setImageUrl(imgurl);
        }else{
            oks.setImagePath("/sdcard/icon.png");
        }
        //启动分享GUI
        oks.show(context);
    }

    /**
     * 分享到微信好友
     *
     * @param context
     * @param title   标题
     * @param text    包含分享文字的html
     * @param imgurl  分享的图片地址
     */
    public static void weixin(final Context context, String title, String text, final String imgurl, String url) {
        OnekeyShare oks = new OnekeyShare();
        oks.setPlatform(Wechat.NAME);
        oks.setTitle(title);
        if (imgurl.length() > 0) {
            //分享网络图片
            oks.setImageUrl(imgurl);
        } else {
            oks.setImagePath("/sdcard/icon.png");
        }
        // textBuild runs twice on the same HTML, once to test and once to use. For example, a
        // fragment with no matching paragraph gives "", so the title becomes the share text.
        oks.setText(textBuild(text).length() > 0 ? textBuild(text) : title);
        oks.setUrl(url);
        //分享点击链接地址也是填的这个Url
        oks.setTitleUrl(url);
        //启动分享GUI
        oks.show(context);
    }
    //不用截取特殊区域
    public static void weixin2(final Context context, String title, String text, final String imgurl, String url) {
        OnekeyShare oks = new OnekeyShare();
        oks.setPlatform(Wechat.NAME);
        oks.setTitle(title);
        if (imgurl.length() > 0) {
            //分享网络图片
            oks.setImageUrl(imgurl);
        } else {
            oks.setImagePath("/sdcard/icon.png");
        }
        // The text is passed without textBuild, so any HTML markup in it is shared exactly as
        // written.
        oks.setText(text);
        oks.setUrl(url);
        //分享点击链接地址也是填的这个Url
        oks.setTitleUrl(url);
        //启动分享GUI
        oks.show(context);
    }


    /**
     * 分享到微信朋友圈
     *
     * @param context
     * @param title   标题
     * @param text    包含分享文字的html
     * @param imgurl  分享的图片地址
     */
    public static void pengyouquan(final Context context, String title, String text, final String imgurl, String url) {
        OnekeyShare oks = new OnekeyShare();
        oks.setPlatform(WechatMoments.NAME);
        oks.setTitle(title);
        if (imgurl.length() > 0) {
            //分享网络图片
            oks.setImageUrl(imgurl);
        } else {
            oks.setImagePath("/sdcard/icon.png");
        }
        oks.setText(textBuild(text).length() > 0 ? textBuild(text) : title);
        oks.setUrl(url);
        //分享点击链接地址也是填的这个Url
        oks.setTitleUrl(url);

        //启动分享GUI
        oks.show(context);
    }
    //不用截取特殊位置的文字
    public static void pengyouquan2(final Context context, String title, String text, final String imgurl, String url) {
        OnekeyShare oks = new OnekeyShare();
        oks.setPlatform(WechatMoments.NAME);
        oks.setTitle(title);
        if (imgurl.length() > 0) {
            //分享网络图片
            oks.setImageUrl(imgurl);
        } else {
            oks.setImagePath("/sdcard/icon.png");
        }
        oks.setText(text);
        oks.setUrl(url);
        //分享点击链接地址也是填的这个Url
        oks.setTitleUrl(url);

        //启动分享GUI
        oks.show(context);
    }

    /**
     * 分享到qq
     *
     * @param context
     * @param title   标题
     * @param text    包含分享文字的html
     * @param imgurl  分享的图片地址
     */
    public static void qq(final Context context, String title, String text, final String imgurl, String url) {
        OnekeyShare oks = new OnekeyShare();
        oks.setPlatform(QQ.NAME);
        oks.setTitle(title);
        if (imgurl.length() > 0) {
            //分享网络图片
            oks.setImageUrl(imgurl);
        } else {
            oks.setImagePath("/sdcard/icon.png");
        }
        oks.setText(textBuild(text).length() > 0 ? textBuild(text) : title);
        oks.setUrl(url);
        //分享点击链接地址也是填的这个Url
        oks.setTitleUrl(url);
        //启动分享GUI
        oks.show(context);
    }

    //不用截取特殊位置的文字
    public static void qq2(final Context context, String title, String text, final String imgurl, String url) {
        OnekeyShare oks = new OnekeyShare();
        oks.setPlatform(QQ.NAME);
        oks.setTitle(title);
        if (imgurl.length() > 0) {
            //分享网络图片
            oks.setImageUrl(imgurl);
        } else {
            oks.setImagePath("/sdcard/icon.png");
        }
        oks.setText(text);
        oks.setUrl(url);
        //分享点击链接地址也是填的这个Url
        oks.setTitleUrl(url);
        //启动分享GUI
        oks.show(context);
    }

    /**
     * 分享到QQ空间
     *
     * @param context
     * @param title   标题
     * @param text    包含分享文字的html
     * @param imgurl  分享的图片地址
     */
    public static void kongjian(final Context context, String title, String text, final String imgurl, String url) {
        OnekeyShare oks = new OnekeyShare();
        oks.setPlatform(QZone.NAME);
        oks.setTitle(title);
        // Unlike the other methods, QZone rewrites imgurl. Only the piece after the first '=' (and
        // before any second '=') is kept, so an address ending in "?IMGADDRESS=a.jpg", like the
        // getImage prefix from UrlUtils.url, becomes the fixed image base plus "a.jpg". An imgurl
        // with no '=' throws ArrayIndexOutOfBoundsException.
        if (imgurl.length() > 0) {
            //分享网络图片 用imgurl中"="后面的部分拼接出图片地址
            oks.setImageUrl("http://www.matchsite.example/appimage/" + imgurl.split("=")[1]);
        } else {
            oks.setImagePath("/sdcard/icon.png");
        }
        oks.setText(textBuild(text).length() > 0 ? textBuild(text) : title);
        oks.setUrl(url);
        //分享点击链接地址也是填的这个Url
        oks.setTitleUrl(url);
        //启动分享GUI
        oks.show(context);
    }

    //不用截取特殊位置的文字
    public static void kongjian2(final Context context, String title, String text, final String imgurl, String url) {
        OnekeyShare oks = new OnekeyShare();
        oks.setPlatform(QZone.NAME);
        oks.setTitle(title);
        // kongjian2 passes imgurl unchanged, without kongjian's split on '='.
        if (imgurl.length() > 0) {
            //分享网络图片
            oks.setImageUrl(imgurl);
        } else {
            oks.setImagePath("/sdcard/icon.png");
        }
        oks.setText(text);
        oks.setUrl(url);
        //分享点击链接地址也是填的这个Url
        oks.setTitleUrl(url);
        //启动分享GUI
        oks.show(context);
    }

    //从text中截取后台生成的分享文字
    public static String textBuild(String htmlString) {
        // Jsoup wraps a bare fragment in a full html/body document, so a string holding only a few
        // <p> elements parses fine.
        Document doc = Jsoup.parse(htmlString);
        String string = "";
        Elements es = doc.getElementsByTag("p");
        for (Element e : es) {
            // The style attribute must equal this string exactly, with no extra spaces or trailing
            // semicolon. Only the first such <p> with non-empty text() is used, and text() strips
            // inner tags and normalizes whitespace.
            if (e.attr("style").equals("color:#646464;font-size:16px;line-height:1.5") && e.text() != null && e.text().length() > 0) {
                string = e.text();
                break;
            }
        }


        // Returns "" when no paragraph matches; callers treat this as the signal to use the title
        // instead.
        return string;
    }
}
