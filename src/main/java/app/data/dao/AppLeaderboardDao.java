/*
 * Declares persistence operations for AppLeaderboardModel rows: insert, update or delete one
 * model, delete by id or every row, and read all rows or one row by id.
 */
package app.data.dao;

import app.history.model.AppLeaderboardModel;

import java.util.List;

public interface AppLeaderboardDao {

    void insertSingleModel(AppLeaderboardModel model);

    void deleteSingleModel(AppLeaderboardModel model);

    void updateSingleModel(AppLeaderboardModel model);

    void deleteById(int id);

    List<AppLeaderboardModel> getAllModels();

    AppLeaderboardModel getByIdSingleModel(int id);

    void deleteAllModels();

}
