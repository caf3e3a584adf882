/*
 * Generic list adapter backed by an ArrayList, where subclasses supply createItemView to build a
 * row and bindItemView to fill it. getView creates a row only when no recycled view is passed in
 * and binds on every call.
 */
package com.zenvidor.hongyan.android.function.message.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ListDataAdapter<T> extends BaseAdapter
{
  Context context;
  List<T> items;
  
  public ListDataAdapter(Context context)
  {
    this.context = context;
    this.items = new ArrayList();
  }
  
  /**
   * Appends without notifying; callers must call notifyDataSetChanged for the list to show the
   * change.
   */
  public void addItems(Collection<T> items)
  {
    this.items.addAll(items);
  }
  
  /**
   * Replaces all contents and refreshes the list.
   */
  public void setItems(Collection<T> items)
  {
    this.items.clear();
    this.items.addAll(items);
    notifyDataSetChanged();
  }
  
  public void addItem(T item)
  {
    this.items.add(item);
  }
  
  public int getCount()
  {
    if (this.items == null) {
      return 0;
    }
    return this.items.size();
  }
  
  /**
   * Row ids are positions, so an item's id shifts when earlier items are inserted or removed.
   */
  public long getItemId(int position)
  {
    return position;
  }
  
  /**
   * Returns null for positions at or past the end; a negative position reaches List.get and throws
   * IndexOutOfBoundsException.
   */
  public T getItem(int position)
  {
    if ((this.items == null) || (position >= this.items.size())) {
      return null;
    }
    return this.items.get(position);
  }
  
  public View getView(int position, View convertView, ViewGroup parent)
  {
    if (convertView == null) {
      convertView = createItemView(this.context, position, parent);
    }
    bindItemView(convertView, position, getItem(position));
    return convertView;
  }
  
  protected abstract View createItemView(Context context, int position, ViewGroup parent);
  
  protected abstract void bindItemView(View view, int position, T item);
}
