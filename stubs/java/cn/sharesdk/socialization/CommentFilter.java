/* Stand-in for cn.sharesdk.socialization.CommentFilter: the rules that block a comment from being sent. */
package cn.sharesdk.socialization;

import java.util.ArrayList;
import java.util.List;

public class CommentFilter {
    private final List<FilterItem> items;

    private CommentFilter(List<FilterItem> items) {
        this.items = items;
    }

    public interface FilterItem {
        /** @return true to block the text */
        boolean onFilter(String text);

        int getFilterCode();
    }

    public static class Builder {
        private final List<FilterItem> items = new ArrayList<>();

        public Builder append(FilterItem item) {
            items.add(item);
            return this;
        }

        public CommentFilter build() {
            return new CommentFilter(new ArrayList<>(items));
        }
    }
}
