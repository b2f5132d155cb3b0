package it.belmedor.xpc._db;

import com.webobjects.eocontrol.EOEditingContext;

import it.belmedor.xpc.mysql.MysqlDirectWriter;

/**
 * Interfaccia da implementare per il calcolo delle versioni di database
 * ed eventualmente l'aggiornamento di versione
 */
public interface DBVersUpdaterItf {

    public EOEditingContext ec();

    public String dbName();

    public String dbUser();

    public String dbPass();

    public String dbModelName();

    public String sqlFileName();

    public int currVersion();
    public String versTableEntityName();

    public String versTableVersFieldName();

    public String versTableDateFieldName();


    public void doDBUpdates(MysqlDirectWriter mw, int currVers);

    public void doDbOps(MysqlDirectWriter mw);

    public void doPostDBUpdates(int oldVers);
}
