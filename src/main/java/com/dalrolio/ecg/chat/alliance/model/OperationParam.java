/*
 * Holds a list of OperationData items; either constructor copies its input into a fresh ArrayList,
 * while setData replaces the list with the one given.
 */
package com.dalrolio.ecg.chat.alliance.model;

import java.util.ArrayList;
import java.util.List;

public class OperationParam {
    private List<OperationData> data = new ArrayList<>();

    public OperationParam(OperationData data) {
        this.data.add(data);
    }

    public OperationParam(List<OperationData> data) {
        this.data.addAll(data);
    }

    public List<OperationData> getData() {
        return data;
    }

    public void setData(List<OperationData> data) {
        this.data = data;
    }
}
