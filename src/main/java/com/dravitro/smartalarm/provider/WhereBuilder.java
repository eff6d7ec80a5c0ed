/*
 * Builds a where clause and its argument list for the provider methods, adding each condition's
 * SQL and its values in step so every ? stays matched with its value.
 */
package com.dravitro.smartalarm.provider;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Collects the conditions of a where clause. Each condition is wrapped in parentheses and the
 * conditions are ANDed; values go in as bound arguments, in the order they were added.
 */
class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final ArrayList<String> args = new ArrayList<String>();

    /**
     * The long is bound as its decimal string.
     */
    void add(String column, String operator, long value) {
        add(column, operator, String.valueOf(value));
    }

    void add(String column, String operator, String value) {
        add(column + " " + operator + " ?", value);
    }

    /**
     * Example: add("type", "=", 2) then toSql("date > ?") gives (type = ?) AND (date > ?), and
     * toArgs({"100"}) gives {"2", "100"}.
     */
    void add(String clause, String... clauseArgs) {
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        sql.append('(').append(clause).append(')');
        Collections.addAll(args, clauseArgs);
    }

    /**
     * The collected conditions ANDed with selection, which may be null. Null when both are empty.
     */
    String toSql(String selection) {
        final StringBuilder result = new StringBuilder(sql);
        if (selection != null && selection.length() > 0) {
            if (result.length() > 0) {
                result.append(" AND ");
            }
            result.append('(').append(selection).append(')');
        }
        // Returns null rather than an empty string, so SQLite gets no WHERE at all; for update and
        // delete that means every row.
        return result.length() == 0 ? null : result.toString();
    }

    /**
     * The collected arguments followed by selectionArgs, which may be null.
     */
    String[] toArgs(String[] selectionArgs) {
        final ArrayList<String> result = new ArrayList<String>(args);
        if (selectionArgs != null) {
            Collections.addAll(result, selectionArgs);
        }
        return result.toArray(new String[result.size()]);
    }
}
