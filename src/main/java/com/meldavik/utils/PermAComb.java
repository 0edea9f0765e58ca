/*
 * Generates every permutation of an int array range by recursive swapping. Each finished
 * arrangement is appended as a new array to the shared static list allSorts, which nothing here
 * clears, so repeated calls accumulate. Each swap is undone after recursing, leaving perm
 * unchanged when a call returns.
 */
package com.meldavik.utils;

import java.util.ArrayList;
import java.util.List;

public class PermAComb {
    public static List<int[]> allSorts = new ArrayList<int[]>();
    // permutation() 方法通过递归实现“全排列问题”的算法，结果保存在 allSorts 中。
    // perm是数组；start和end分别是我们要进行全排列数组的“头”和“尾”的下标。
    public static void permutation(int[] perm, int start, int end) {
        // 若perm只剩一个元素，全排列就是它本身。
        if (start == end) {
            // 保存perm的一份拷贝，即是perm的一种排列。
            final int[] copy = new int[perm.length];
            // Only indices 0..end are copied; any slot after end stays 0.
            for (int i = 0; i <= end; ++i) {
                copy[i] = perm[i];
            }
            allSorts.add(copy);
        } else {
            // For {1,2,3} over 0..2 this adds six arrays, starting {1,2,3} then {1,3,2}.
            for (int i = start; i <= end; i++) {
                // 交换perm[start]和perm[i]
                int temp = perm[start];
                perm[start] = perm[i];
                perm[i] = temp;

                // 通过递归，将perm的后(end-start)位进行全排列。
                permutation(perm, start + 1, end);
                
                // 将交换后的值重新还原，这样数组不会发生变动。
                perm[i] = perm[start];
                perm[start] = temp;
            }
        }
    }
}
