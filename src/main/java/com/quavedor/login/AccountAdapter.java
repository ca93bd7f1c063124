package com.quavedor.login;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavedor.util.DbHelper;
import com.quavedor.util.PwdCipher;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录过的账号列表（本地表user，最近登录的在前）
 */
public class AccountAdapter extends BaseAdapter {
    public List<Account> accounts = new ArrayList<Account>();
    private Context context;

    public static class Account {
        public String name;
        public String pwd;
    }

    public AccountAdapter(TextView tip, Context context) {
        this.context = context;
        DbHelper dbHelper = new DbHelper(context);
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select name, pwd from user order by time desc", null);
        try {
            while (cursor.moveToNext()) {
                Account account = new Account();
                account.name = cursor.getString(0);
                account.pwd = PwdCipher.decrypt(cursor.getString(1));
                accounts.add(account);
            }
        } finally {
            cursor.close();
            dbHelper.close();
        }
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView item = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        item.setText(accounts.get(position).name);
        return item;
    }
}
