package app.data.dao;

import app.history.model.Trip;

import java.util.List;

public interface ModelDao {

    void insertSingleModel(Trip trip);

    void updateSingleModel(Trip trip);

    void deleteSingleModel(Trip trip);

    void deleteAllModels();

    List<Trip> getAllModels();

    /**
     * Looks up one trip by its integer key.
     */
    Trip getByIdSingleModel(int id);

    void deleteById(int id);

}
