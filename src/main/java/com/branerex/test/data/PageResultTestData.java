package com.branerex.test.data;

import com.branerex.test.ResultTestDataHelper;

/**
 * A paged answer: pageCount pages of objectPerPage objects each, listed under objectsKey in elem
 * with the paging fields page, page_last, cnt_per_page and cnt_total. The requested page comes
 * from the URL's "page" parameter (1 when absent); a page past the last one has no objects.
 */
public abstract class PageResultTestData extends ResultTestData {

    private final String mObjectsKey;
    private final int mPageCount;
    private final int mObjectPerPage;

    public PageResultTestData(String objectsKey, int pageCount, int objectPerPage) {
        mObjectsKey = objectsKey;
        mPageCount = pageCount;
        mObjectPerPage = objectPerPage;
    }

    /**
     * The JSON text of the object at position (from 1) on page index (from 1).
     */
    public abstract String getObjectString(int index, int position);

    @Override
    public String get(String url) {
        int page = ResultTestDataHelper.page(url);
        // A page number below 1 is answered as page 1, and the page field then reports 1.
        if (page < 1) {
            page = 1;
        }
        StringBuilder objects = new StringBuilder();
        // Past the last page the objects array is empty, but page still reports the requested
        // number.
        if (page <= mPageCount) {
            for (int position = 1; position <= mObjectPerPage; position++) {
                if (position > 1) {
                    objects.append(",\n");
                }
                objects.append(getObjectString(page, position));
            }
        }
        // cnt_total counts every page as full: 3 pages of 20 objects give 60.
        String elem = "{  \n" +
                "      \"" + mObjectsKey + "\":[  \n" +
                objects + "\n" +
                "      ],\n" +
                "      \"page\":" + page + ",\n" +
                "      \"page_last\":" + mPageCount + ",\n" +
                "      \"cnt_per_page\":" + mObjectPerPage + ",\n" +
                "      \"cnt_total\":" + (mPageCount * mObjectPerPage) + "\n" +
                "   }";
        return okResult(elem);
    }
}
