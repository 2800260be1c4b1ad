package app.data.dao;

import app.history.model.Trip;

import java.util.List;

public interface ModelDao {

    void insertSingleModel(Trip mModel);

    void updateSingleModel(Trip mModel);

    void deleteSingleModel(Trip mModel);

    void deleteAllModels();

    List<Trip> getAllModels();

    /**
     * Looks up one trip by its integer key, passed as name.
     */
    Trip getByIdSingleModel(int name);

    void deleteById(int id);

}
