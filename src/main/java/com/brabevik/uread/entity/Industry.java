/*
 * An industry entry for a picker view. getPickerViewText gives the name shown in the list, and
 * occupations holds the positions read from the "positions" key, each with its own id and name.
 */
package com.brabevik.uread.entity;

import com.bigkoo.pickerview.model.IPickerViewData;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Industry implements IPickerViewData{

    @SerializedName("id")
    public String industryId;

    @SerializedName("name")
    public String industryName;

    @SerializedName("positions")
    public List<Occupation> occupations;

    @Override
    public String getPickerViewText() {
        return industryName;
    }

    public static class Occupation{
        @SerializedName("id")
        public String occupationId;

        @SerializedName("name")
        public String occupationName;
    }
}
