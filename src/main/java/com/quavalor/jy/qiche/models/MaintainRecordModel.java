/*
 * Stores one car service record and passes it between Android components through a Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in the same order: date, desc,
 * mileage, company, then the image list. CREATOR rebuilds records through that constructor.
 * ListImgEntity follows the same pattern for each picture.
 */
package com.quavalor.jy.qiche.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A care, repair or insurance record of a car: date, description, mileage (care) or company
 * (insurance) and up to three pictures. Parcelable so the record list can hand it to the detail
 * screen.
 */
public class MaintainRecordModel implements Parcelable {

    private String date;
    private String desc;
    private String mileage;
    private String company;
    private List<ListImgEntity> list_img;

    /**
     * No-arg constructor for building a record outside the Parcel path; its fields stay null until
     * set elsewhere.
     */
    public MaintainRecordModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A new field must be added at the same
     * position in both methods, or every later value is read into the wrong field.
     */
    protected MaintainRecordModel(Parcel in) {
        date = in.readString();
        desc = in.readString();
        mileage = in.readString();
        company = in.readString();
        // The list is rebuilt with ListImgEntity.CREATOR. Because writeToParcel never writes null,
        // a record that had a null list comes back with an empty list after a round trip.
        list_img = in.createTypedArrayList(ListImgEntity.CREATOR);
    }

    public String getDate() {
        return date;
    }

    public String getDesc() {
        return desc;
    }

    public String getMileage() {
        return mileage;
    }

    public String getCompany() {
        return company;
    }

    public List<ListImgEntity> getList_img() {
        return list_img;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0 is returned.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(desc);
        dest.writeString(mileage);
        dest.writeString(company);
        // A null image list is written as an empty one, so the reading side always finds a list.
        dest.writeTypedList(list_img != null ? list_img : new ArrayList<ListImgEntity>());
    }

    public static final Creator<MaintainRecordModel> CREATOR = new Creator<MaintainRecordModel>() {
        @Override
        public MaintainRecordModel createFromParcel(Parcel in) {
            return new MaintainRecordModel(in);
        }

        @Override
        public MaintainRecordModel[] newArray(int size) {
            return new MaintainRecordModel[size];
        }
    };

    public static class ListImgEntity implements Parcelable {

        private String img;
        private String thumb;

        public ListImgEntity() {
        }

        /**
         * Reads img and then thumb, the same order writeToParcel writes them.
         */
        protected ListImgEntity(Parcel in) {
            img = in.readString();
            thumb = in.readString();
        }

        public String getImg() {
            return img;
        }

        public String getThumb() {
            return thumb;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(img);
            dest.writeString(thumb);
        }

        public static final Creator<ListImgEntity> CREATOR = new Creator<ListImgEntity>() {
            @Override
            public ListImgEntity createFromParcel(Parcel in) {
                return new ListImgEntity(in);
            }

            @Override
            public ListImgEntity[] newArray(int size) {
                return new ListImgEntity[size];
            }
        };
    }
}
