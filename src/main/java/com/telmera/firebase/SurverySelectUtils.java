/*
 * Keeps checkbox state for a grid of rows and columns in one lazily created, process-wide
 * instance. Each row index maps to a SparseBooleanArray of column index to checked flag. A row is
 * created by the first initSeletedItem or addSelectedItem call for it, and getSelectedItem returns
 * null for a row never touched. The returned array is the stored one itself, so changes made by
 * the caller change this state.
 */
package com.telmera.firebase;

import android.util.ArrayMap;
import android.util.SparseBooleanArray;

import androidx.annotation.Nullable;

/**
 * 选中项查询辅助工具
 */
public class SurverySelectUtils {

    private static SurverySelectUtils surverySelectUtils;

    public static synchronized SurverySelectUtils getInstance() {
        if (surverySelectUtils == null) {
            surverySelectUtils = new SurverySelectUtils();
        }

        return surverySelectUtils;
    }

    /**
     * Row index to the row's column states; rows are never removed.
     */
    private ArrayMap<Integer, SparseBooleanArray> sparseBooleanArrays = new ArrayMap<>();


    private SurverySelectUtils() {

    }

    /**
     * 初始化单选状态
     *
     * @param rowIndex
     * @param count
     */
    public final void initSeletedItem(int rowIndex, int count) {
        // Sets columns 0 to count-1 to false and keeps any existing entries at count or above, for
        // example count 3 resets columns 0, 1 and 2. A count of 0 only creates an empty row.
        SparseBooleanArray sparseBooleanArray = sparseBooleanArrays.get(rowIndex);
        if (sparseBooleanArray == null) {
            sparseBooleanArray = new SparseBooleanArray();
            sparseBooleanArrays.put(rowIndex, sparseBooleanArray);
        }
        for (int i = 0; i < count; i++) {
            sparseBooleanArray.put(i, false);
        }
    }

    /**
     * 把选中项通过数组 sparseBooleanArrays存储
     *
     * @param rowIndex
     * @param columnIndex
     * @param isChecked
     */
    public final void addSelectedItem(int rowIndex, int columnIndex, boolean isChecked) {
        SparseBooleanArray sparseBooleanArray = sparseBooleanArrays.get(rowIndex);

        if (sparseBooleanArray == null) {
            sparseBooleanArray = new SparseBooleanArray();
            sparseBooleanArrays.put(rowIndex, sparseBooleanArray);
        }
        // An unchecked column is stored as false rather than removed, so it still appears as an
        // entry in the row.
        sparseBooleanArray.put(columnIndex, isChecked);
    }

    /**
     * 获取选中的CheckBox项
     *
     * @param rowIndex
     * @return
     */
    @Nullable
    public final SparseBooleanArray getSelectedItem(int rowIndex) {
        return sparseBooleanArrays.get(rowIndex);
    }
}
