package kr.co.sysavan.kidscoloringfun_android;

import android.util.SparseIntArray;

import androidx.databinding.b_2;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends b_2 {
    static {
        new SparseIntArray(0);
    }

    /**
     * Returns one delegate, the base adapters mapper from the data binding library.
     */
    @Override
    public final List<b_2> a() {
        ArrayList arrayList = new ArrayList(1);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return arrayList;
    }
}
