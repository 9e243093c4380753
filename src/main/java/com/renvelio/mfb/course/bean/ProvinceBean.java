/*
 * A province in the address picker, with its cities and each city's list of district names. The
 * picker shows getPickerViewText, which returns name; name has no getter of its own.
 */
package com.renvelio.mfb.course.bean;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * 省市区数据，由 Gson 从 assets/province.json 解析
 */
public class ProvinceBean implements IPickerViewData {
    private String name;
    private List<City> cityList;

    public List<City> getCityList() {
        return cityList;
    }

    /**
     * 选择器中显示省名
     */
    @Override
    public String getPickerViewText() {
        return name;
    }

    /**
     * Each city's name and districts are plain strings, read through getName and getArea.
     */
    public static class City {
        private String name;
        //区县
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
