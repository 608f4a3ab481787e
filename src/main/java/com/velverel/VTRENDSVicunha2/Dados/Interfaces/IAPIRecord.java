package com.velverel.VTRENDSVicunha2.Dados.Interfaces;

import com.google.gson.JsonObject;
import com.velverel.VTRENDSVicunha2.Dados.SugarAPIRecord;

import java.util.List;

/**
 * Turns an API list response into records, and links children after each record is saved.
 */
public interface IAPIRecord {

	List<? extends SugarAPIRecord> fromJson(JsonObject json);

	/**
	 * Runs once per record after it is saved, so children link to the stored record.
	 */
	void afterSave(SugarAPIRecord record);
}
