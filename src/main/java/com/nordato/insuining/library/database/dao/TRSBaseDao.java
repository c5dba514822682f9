/*
 * Gives a subclass typed create, update, delete and column-equality queries over its entity table,
 * taking the entity class from the subclass's generic superclass. Every SQL error is printed and
 * swallowed. Writes return silently, and queries return null rather than an empty list, so callers
 * must check for null.
 */
package com.nordato.insuining.library.database.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.nordato.insuining.library.database.TRSDatabaseHelper;

import java.lang.reflect.ParameterizedType;
import java.sql.SQLException;
import java.util.List;

/**
 * 通用Dao，实体类型取自子类的泛型参数。出错时打印异常，查询返回null。
 */
public class TRSBaseDao<T> {

    protected Dao<T, Integer> daoOpe;

    @SuppressWarnings("unchecked")
    public TRSBaseDao() {
        // This works only through a subclass that fixes T, as TRSChannelDao does with TRSChannel.
        // Used directly, the superclass is Object, not a ParameterizedType, and the cast throws
        // ClassCastException.
        Class<T> clazz = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        try {
            // If getDao fails, daoOpe stays null and every later call throws NullPointerException.
            daoOpe = TRSDatabaseHelper.getInstance().getDao(clazz);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void add(T t) {
        try {
            daoOpe.create(t);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void update(T t) {
        try {
            daoOpe.update(t);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete(T t) {
        try {
            daoOpe.delete(t);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<T> queryByColumn(String column, Object value) {
        try {
            // SelectArg binds the value as a parameter instead of writing it into the SQL text.
            return daoOpe.queryBuilder().where().eq(column, new SelectArg(value)).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<T> queryByColumn(String column1, Object value1, String column2, Object value2) {
        // SQLite binds no null, and a null value matches no row
        if (value1 == null || value2 == null) return null;
        try {
            return daoOpe.queryBuilder().where().eq(column1, new SelectArg(value1))
                    .and().eq(column2, new SelectArg(value2)).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void deleteByColumn(String column1, Object value1, String column2, Object value2) {
        try {
            DeleteBuilder<T, Integer> builder = daoOpe.deleteBuilder();
            // Both conditions must match, so rows equal in only one of the columns stay.
            builder.where().eq(column1, new SelectArg(value1)).and().eq(column2, new SelectArg(value2));
            builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
