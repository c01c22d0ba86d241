// Stand-in for the com.master.mtutils library: form fields and files of one request, in the order added.
package com.master.mtutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    /** Each entry is {name, String or File}. */
    final List<Object[]> entries = new ArrayList<Object[]>();

    public void addBodyParameter(String name, String value) {
        entries.add(new Object[]{name, value == null ? "" : value});
    }

    /** A file makes the request multipart/form-data. */
    public void addBodyParameter(String name, File file) {
        entries.add(new Object[]{name, file});
    }

    public List<Object[]> getEntries() {
        return entries;
    }

    public boolean hasFile() {
        for (Object[] e : entries) {
            if (e[1] instanceof File) return true;
        }
        return false;
    }
}
