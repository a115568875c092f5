/*
 * Plain data holder for one card row: a name, body text, report-issue text, a bitmap and an image
 * id, readable through public fields or getters.
 */
package com.fenrirel.dto;

import android.graphics.Bitmap;

public class SampleDto {

    public int imageId;
    public String name, bodyText, textReportIssue;
    public Bitmap userBitmapImage;

    public Bitmap getUserBitmapImage() {
        return userBitmapImage;
    }

    public String getName() {
        return name;
    }

    public String getBodyText() {
        return bodyText;
    }

    public String getTextReportIssue() {
        return textReportIssue;
    }

    public int getImageId() {
        return imageId;
    }

    /**
     * imageId is not set here and stays 0 until the public field is assigned.
     */
    public SampleDto(String name, String bodyText, Bitmap userBitmapImage, String textReportIssue) {

        this.name = name;
        this.bodyText = bodyText;
        this.userBitmapImage = userBitmapImage;
        this.textReportIssue = textReportIssue;
    }


}
