package com.branerex.model.obj;

import android.content.Context;

import com.branerex.foundation.R;

/**
 *  A week name and its opening detail, each as text or as a string resource
 */
public class TimeSlot {

    /**
     * Each label is held as either text or a resource id; an unset resource id stays 0 and an
     * unset text stays null.
     */
    private String weekName;
    private int weekNameResource;
    private String openingDetail;
    private int openingDetailResource;

    /**
     * Leaves every field empty, so callers must fill in at least one label through the setters.
     */
    public TimeSlot(){

    }

    public TimeSlot(String weekName) {
        this.weekName = weekName;
    }

    public TimeSlot(int weekNameResource) {
        this.weekNameResource = weekNameResource;
    }

    public TimeSlot(String weekName, String openingDetail) {
        this.weekName = weekName;
        this.openingDetail = openingDetail;
    }

    public TimeSlot(String weekName, int openingDetailResource) {
        this.weekName = weekName;
        this.openingDetailResource = openingDetailResource;
    }

    public TimeSlot(int weekNameResource, int openingDetailResource) {
        this.weekNameResource = weekNameResource;
        this.openingDetailResource = openingDetailResource;
    }

    public TimeSlot(int weekNameResource, String openingDetail) {
        this.weekNameResource = weekNameResource;
        this.openingDetail = openingDetail;
    }

    public String getWeekName() {
        return weekName;
    }

    public void setWeekName(String weekName) {
        this.weekName = weekName;
    }

    public int getWeekNameResource() {
        return weekNameResource;
    }

    public void setWeekNameResource(int weekNameResource) {
        this.weekNameResource = weekNameResource;
    }

    public String getOpeningDetail() {
        return openingDetail;
    }

    public void setOpeningDetail(String openingDetail) {
        this.openingDetail = openingDetail;
    }

    public int getOpeningDetailResource() {
        return openingDetailResource;
    }

    public void setOpeningDetailResource(int openingDetailResource) {
        this.openingDetailResource = openingDetailResource;
    }

    /**
     * @param weekName the week to display
     * @return a TimeSlot with close as OpeningDetailResource
     */
    public static TimeSlot nonOpenTimeSlot( String weekName ){
        // Text week name with the closed resource as detail; no opening text is set.
        return new TimeSlot( weekName, R.string.date_close );
    }

    /**
     * @return a TimeSlot with close now as WeekNameResource
     */
    public static TimeSlot nonOpenTimeSlot( ){
        // Only the week name label is set; both detail fields stay empty.
        return new TimeSlot( R.string.date_close_now );
    }


    /**
     * @param weekName the week to display
     * @return a TimeSlot with open 24 hours as OpeningDetailResource
     */
    public static TimeSlot allDayOpenTimeSlot(String weekName ){
       return new TimeSlot( weekName, R.string.date_open_24 );
    }

    /**
     * @return a TimeSlot with open now as WeekNameResource and open 24 hours as OpeningDetailResource
     */
    public static TimeSlot allDayOpenTimeSlot( ){
        return new TimeSlot( R.string.date_open_now, R.string.date_open_24 );
    }

    /**
     * @return a TimeSlot with close now as WeekNameResource and the will open text as OpeningDetail
     */
    public static TimeSlot willOpenTimeSlot(Context context, String desc){
        // The detail is resolved now from the context, so it will not follow a later locale
        // change.
        return new TimeSlot( R.string.date_close_now, context.getString(R.string.p_will_open,desc));
    }


    @Override
    public String toString() {
        // weekNameResource is not printed, so two slots differing only in that field look the same
        // here.
        return "TimeSlot{" +
                "weekName='" + weekName + '\'' +
                ", openingDetail='" + openingDetail + '\'' +
                ", openingDetailResource=" + openingDetailResource +
                '}';
    }
}
