/*
 * Keeps a list of saved accounts, each with account name, password and avatar, in a private
 * SharedPreferences file. The whole map from account name to AccountModel is Java-serialized,
 * Base64-encoded and stored under one key. That map is read once, when the shared instance is
 * built, and is then served from memory. Every change rewrites the full map and commits it
 * synchronously.
 */
package com.quavalor.jy.qiche.db.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountListSp {

    private static final String KEY_LIST = "list";

    private static final String fileName = "account_list.ini";

    private SharedPreferences sharedPreferences;

    /**
     * In-memory copy keyed by account name; the stored string is always rebuilt from this map.
     */
    private Map<String, AccountModel> mapAccount;

    private static AccountListSp accountListSp = null;

    /**
     * Builds the shared instance on the first call; later calls ignore ctx.
     */
    public static AccountListSp instance(Context ctx) {
        if (accountListSp == null) {
            synchronized (AccountListSp.class) {
                accountListSp = new AccountListSp(ctx);
            }
        }
        return accountListSp;
    }

    private AccountListSp(Context ctx) {
        init(ctx);
    }

    private void init(Context ctx) {
        sharedPreferences = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        String strAccountList = sharedPreferences.getString(KEY_LIST, "");
        // On first run the stored value is empty, and string2Map turns that into an empty map.
        mapAccount = string2Map(strAccountList);
    }

    /**
     * An account already in the map is replaced, so each name appears once. The commit writes the
     * whole map before returning.
     */
    public void addAccount(AccountModel model) {
        mapAccount.put(model.getAccount(), model);
        String strAccounts = map2String(mapAccount);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_LIST, strAccounts);
        editor.commit();
    }

    /**
     * Returns a new list in HashMap order, which is not insertion order. Changing the list does
     * not change the store, but the models in it are the same objects held in the map.
     */
    public List<AccountModel> getAccountList() {
        List<AccountModel> list = new ArrayList<>();
        for (Map.Entry<String, AccountModel> m : mapAccount.entrySet()) {
            list.add(m.getValue());
        }
        return list;
    }

    public AccountModel getAccount(String account) {
        return mapAccount.get(account);
    }

    /**
     * Does nothing for an unknown account. Otherwise it updates the model in place and persists
     * the whole map.
     */
    public void setAvatar(String account, String avatar) {
        AccountModel accountModel = mapAccount.get(account);
        if (accountModel != null) {
            accountModel.setAvatar(avatar);
            String strAccounts = map2String(mapAccount);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(KEY_LIST, strAccounts);
            editor.commit();
        }
    }

    /**
     * Returns an empty string if serialization fails, and string2Map reads that back as an empty
     * map.
     */
    private static String map2String(Map<String, AccountModel> map) {
        String str = "";
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(map);
            str = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
            objectOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Starts from a fresh empty HashMap and replaces it only after readObject succeeds. An empty
     * input decodes to no bytes, so the stream header read fails, and any read failure leaves the
     * empty map as the result.
     */
    private static Map<String, AccountModel> string2Map(String strList) {
        Map<String, AccountModel> map = new HashMap<>();
        try{
            byte[] mobileBytes = Base64.decode(strList.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(mobileBytes);
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            map = (Map<String, AccountModel>) objectInputStream.readObject();
            objectInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * Serializable so that map2String can write the whole map in one stream.
     */
    public static class AccountModel implements Serializable {

        private String account;
        private String password;
        private String avatar;

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }
}
