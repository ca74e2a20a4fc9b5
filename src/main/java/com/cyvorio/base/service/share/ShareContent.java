/*
 * Plain holder of share fields; ShareService reads only text, url and title.
 */
package com.cyvorio.base.service.share;

/**
 * 分享内容
 */
public class ShareContent {
    public String text;
    public String url;
    public String description;
    public String imageUrl;
    public String title;
    public String titleUrl;
    public String site;
    public String siteUrl;
}
