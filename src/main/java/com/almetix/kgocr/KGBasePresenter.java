package com.almetix.kgocr;

/**
 * BasePresenter
 */

public class KGBasePresenter {
}
