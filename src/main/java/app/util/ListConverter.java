package app.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import app.history.model.UserInfo;

/**
 * Turns a leaderboard's user list into one text column and back. A null stays null.
 */
public class ListConverter {

    private static final Gson gson = new Gson();

    public static String someObjectListToString(List<UserInfo> list) {
        return list == null ? null : gson.toJson(list);
    }

    public static List<UserInfo> stringToUserModelList(String data) {
        return data == null ? null : gson.fromJson(data, new TypeToken<List<UserInfo>>() { }.getType());
    }
}
