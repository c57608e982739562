/*
 * Holds one page of history records: a total count plus a list of DataBean entries, each read and
 * written through plain getters and setters with no checks or conversion.
 */
package com.miterix.supersonic.bean;

import java.util.List;

public class SdpViewHistoryListBody {

    /**
     * Nothing ties total to data.size(); each is set on its own, so the two values can differ.
     */
    private int total;
    private List<DataBean> data;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * The no-argument constructor leaves total at 0 and data null until the setters fill them.
     */
    public SdpViewHistoryListBody() {

    }

    /**
     * Keeps the given list reference as it is, so later changes to that list show through getData.
     */
    public SdpViewHistoryListBody(int total, List<DataBean> data) {
        this.total = total;
        this.data = data;
    }


    /**
     * One history record made of string fields for ids, names and locations plus a long
     * receive_time; each field starts null or 0 until its setter runs.
     */
    public static class DataBean {

        private String uid;

        /**
         * 地理位置
         */
        private String receive_location;

        /**
         * 商家名
         */
        private String merchant_name;

        /**
         * 时间戳
         */
        private long receive_time;

        /**
         * 产品contentUid
         */
        private String soundbusts;

        /**
         * 广告名
         */
        private String activity_name;

        /**
         * 商家广告位置
         */
        private String cpm_location;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getSoundbusts() {
            return soundbusts;
        }

        public void setSoundbusts(String soundbusts) {
            this.soundbusts = soundbusts;
        }
        
        public String getMerchant_name() {
            return merchant_name;
        }

        public void setMerchant_name(String merchant_name) {
            this.merchant_name = merchant_name;
        }

        public String getActivity_name() {
            return activity_name;
        }

        public void setActivity_name(String activity_name) {
            this.activity_name = activity_name;
        }

        /**
         * Returns the raw long value as stored, with no unit conversion or formatting.
         */
        public long getReceive_time() {
            return receive_time;
        }

        public void setReceive_time(long receive_time) {
            this.receive_time = receive_time;
        }

        public String getReceive_location() {
            return receive_location;
        }

        public void setReceive_location(String receive_location) {
            this.receive_location = receive_location;
        }

        public String getCpm_location() {
            return cpm_location;
        }

        public void setCpm_location(String cpm_location) {
            this.cpm_location = cpm_location;
        }
    }
}
