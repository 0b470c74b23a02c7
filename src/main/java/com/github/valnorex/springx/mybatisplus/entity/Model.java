/*
 * Gives entities active-record style persistence. Each instance method passes the entity itself,
 * cast to T, to the inherited BaseDao method of the same name and returns that result unchanged.
 * Saving, finding, counting and updating are therefore driven by the entity's own field values,
 * with optional Hints or a Condition passed through as given.
 */
package com.github.valnorex.springx.mybatisplus.entity;

import com.github.valnorex.springx.mybatisplus.dao.BaseDao;
import com.github.valnorex.springx.mybatisplus.dto.Condition;
import com.github.valnorex.springx.mybatisplus.dto.Hints;
import com.github.valnorex.springx.mybatisplus.page.PageList;

import java.io.Serializable;
import java.util.List;

public abstract class Model<T> extends BaseDao<T>{

    /**
     * The cast is unchecked and erased, so it only holds when a subclass names itself as T, as in
     * class User extends Model<User>; a mismatch is not caught here.
     */
    private T self(){
        return (T) this;
    }

    public int save(){
        return super.save(self());
    }

    public int saveByHints(Hints hints){
        return super.saveByHints(self(), hints);
    }

    public List<T> findAllByEntity(){
        return super.findAllByEntity(self());
    }

    public List<T> findAllByEntityHints(Hints hints){
        return super.findAllByEntityHints(self(), hints);
    }

    public PageList<T> findPageByEntityHints(Hints hints){
        return super.findPageByEntityHints(self(), hints);
    }

    public <K extends Serializable> List<K> findPrimaryKeys(Hints hints){
        return super.findPrimaryKeys(self(), hints);
    }

    public <K extends Serializable> PageList<K> findPagePrimaryKeys(Hints hints){
        return super.findPagePrimaryKeys(self(), hints);
    }

    public boolean existByEntity(){
        return super.existByEntity(self());
    }

    public long countByEntity(){
        return super.countByEntity(self());
    }

    public T findOne(){
        return super.findOne(self());
    }

    public T findOne(Hints hints){
        return super.findOne(self(), hints);
    }

    public T findLastOne(){
        return super.findLastOne(self());
    }

    public int updateByPrimaryKey(){
        return super.updateByPrimaryKey(self());
    }

    public int updateByPrimaryKeyHints(Hints hints){
        return super.updateByPrimaryKeyHints(self(), hints);
    }

    public int update(Condition condition){
        return super.update(self(), condition);
    }

}
