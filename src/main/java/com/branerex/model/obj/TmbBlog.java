/*
 * Blog object parsed from JSON on top of the shared TmbObj fields, adding a born text, the
 * previous and next blogs and related events. blogWithJSON wraps the private constructor, and
 * blogsWithJSON applies it to each array element.
 */
package com.branerex.model.obj;

import com.branerex.model.TmbServer;
import com.branerex.model.util.TmbJSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TmbBlog extends TmbObj implements Serializable {

    private static final long serialVersionUID = 5702357112009832429L;

    public String txt_born = "";
    public TmbBlog blog_last = null;
    public TmbBlog blog_next = null;
    public List<TmbEvent> relate = new ArrayList<TmbEvent>();

    private TmbBlog() {
    }

    private TmbBlog(TmbJSON json) {
        super(json);
        // super parses the base fields first; a null or not-ok JSON stops here and keeps the
        // defaults above.
        if (json == null || !json.isOk()) return;
        txt_born = json.stringWithPathString("txt_born");
        TmbJSON blog_last_json = json.jsonWithPathString("blog_last");
        // The neighbouring blogs are built recursively and only from present, valid objects, so
        // otherwise they stay null.
        if (blog_last_json != null && blog_last_json.isOk())
            blog_last = TmbBlog.blogWithJSON(blog_last_json);
        TmbJSON blog_next_json = json.jsonWithPathString("blog_next");
        if (blog_next_json != null && blog_next_json.isOk())
            blog_next = TmbBlog.blogWithJSON(blog_next_json);
        relate = TmbEvent.eventsWithJSON(json.jsonWithPathString("relate"));
    }

    public static TmbBlog blogWithJSON(TmbJSON json) {
        return new TmbBlog(json);
    }

    public static ArrayList<TmbBlog> blogsWithJSON(TmbJSON json) {
        ArrayList<TmbBlog> blogs = new ArrayList<TmbBlog>();
        if (json == null) return blogs;
        for (int i = 0; i < json.size(); ++i) {
            TmbJSON json_child = json.jsonAtIndex(Integer.valueOf(i));
            blogs.add(TmbBlog.blogWithJSON(json_child));
        }
        return blogs;
    }

    public static TmbBlog blogForTesting(){
        TmbBlog blog = new TmbBlog();
        blog.name = "Branerex Blog";
        blog.txt_born = "22 Oct 2014";
        blog.uname = "Branerex";
        return blog;
    }

    public String getCanonUrlString() {
        // The canonical link is always the plain http blog URL because appUrl is false.
        return TmbServer.urlBlogWithID(oid,false);
    }
}
