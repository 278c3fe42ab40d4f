/*
 * Maps the integer maintenance type sent by the server to an enum constant: 1 is
 * JoypleMaintenance, 0 is GameMaintenance.
 */
package com.galvano.platform.common.notice.maintenance;

public enum MaintenanceType {
	JoypleMaintenance(1),
	GameMaintenance(0);

	private int serverValueType;
	
	private MaintenanceType(int serverValueType) {
		this.serverValueType = serverValueType;
	}
	
	public static MaintenanceType getMaintenanceTypeByServerValue(int serverValue) {
		for (MaintenanceType type : MaintenanceType.values()) {
			if (type.serverValueType == serverValue) {
				return type;
			}
		}
		// Any other value, such as 2, yields null.
		return null;
	}
}
