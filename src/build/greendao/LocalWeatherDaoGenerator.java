/*
 * Describes the single saved-weather table and has greenDAO write its sources: the entity goes to
 * data.greendao.bean, and the DAO, master and session classes go to the schema's default package
 * data.greendao.dao, at schema version 1.
 */
import org.greenrobot.greendao.generator.DaoGenerator;
import org.greenrobot.greendao.generator.Entity;
import org.greenrobot.greendao.generator.Schema;

/**
 * greenDAO schema of the stored weather; run by the build, it writes LocalWeather, LocalWeatherDao, DaoMaster and
 * DaoSession into the folder given as the first argument.
 */
public class LocalWeatherDaoGenerator {
    public static void main(String[] args) throws Exception {
        Schema schema = new Schema(1, "data.greendao.dao");
        Entity weather = schema.addEntity("LocalWeather");
        weather.setJavaPackage("data.greendao.bean");
        // autoincrement keeps SQLite from reusing the ids of deleted rows.
        weather.addIdProperty().autoincrement();
        weather.addStringProperty("date");
        weather.addStringProperty("cityName");
        weather.addStringProperty("countryName");
        weather.addIntProperty("cityId");
        weather.addDoubleProperty("latitude");
        weather.addDoubleProperty("longitude");
        weather.addDoubleProperty("currTemp");
        weather.addDoubleProperty("maxTemp");
        weather.addDoubleProperty("minTemp");
        weather.addIntProperty("weatherCode");
        weather.addStringProperty("weatherName");
        weather.addStringProperty("weatherDescribe");
        // Only this flag is notNull, so it alone becomes a primitive boolean; the other properties
        // stay nullable.
        weather.addBooleanProperty("isfuture").notNull();
        // generateAll rejects an output folder that does not exist, so the folder is created
        // first; a missing args[0] throws an index error.
        new java.io.File(args[0]).mkdirs();
        new DaoGenerator().generateAll(schema, args[0]);
    }
}
