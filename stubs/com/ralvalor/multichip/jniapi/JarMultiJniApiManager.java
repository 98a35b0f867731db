package com.ralvalor.multichip.jniapi;

import android.content.Context;
import android.util.Pair;

import com.ralvalor.multichip.param.JniApiParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native multichip API that reads the TF card's chips. getAll answers the error
 * code and the chips that setChips gave; by default no error and no chips.
 */
public class JarMultiJniApiManager {
    private static final JarMultiJniApiManager INSTANCE = new JarMultiJniApiManager();
    private static int errCode = 0;
    private static List<JniApiParam> chips = new ArrayList<>();

    public static JarMultiJniApiManager getInstance() {
        return INSTANCE;
    }

    public static void setChips(int code, List<JniApiParam> deviceChips) {
        errCode = code;
        chips = deviceChips;
    }

    public Pair<Integer, List<JniApiParam>> getAll(Context context) {
        return new Pair<>(errCode, chips);
    }
}
