/*
 * Fake home-feed data claiming any URL that contains api/home.php and rendering each item as a
 * JSON object of type ev, handing "blocks" and the paging sizes to PageResultTestData.
 */
package com.branerex.test.data;

public class HomeTestData  extends PageResultTestData {

    public HomeTestData(int page, int objectPerPage) {
        super("blocks", page, objectPerPage);
    }

    @Override
    public boolean matchUrl(String url) {
        return url.contains("api/home.php");
    }

    @Override
    public String getObjectString(int index, int position) {
        String other;
        // Index 1 tags "aaa", 2 tags "bbb", any other value an empty string; so (2, 5) gives the
        // name "page: 2, position: 5, other: bbb".
        switch (index) {
            case 1:
                other = "aaa";
                break;
            case 2:
                other = "bbb";
                break;
            default:
                other = "";
                break;
        }
        return "         {  \n" +
                "            \"ev\":{  \n" +
                "               \"name\":\"page: " + index + ", position: " + position + ", other: " + other + "\"\n" +
                "            },\n" +
                "            \"type\":\"ev\",\n" +
                "            \"txt\":\"\"\n" +
                "         }\n";
    }

}
