package com.branerex.model;

import java.util.Arrays;
import java.util.List;

public class TmbResultListViewModel {

    //position of ads in the list
    public final static List<Integer> AD_POS = Arrays.asList(2,8,14);
}
