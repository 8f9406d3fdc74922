/*
 * Groups the enum types shared across the app. Each is a nested public enum with constants only
 * and no fields or methods, so callers compare the values by identity or switch on them.
 */
package com.vallerel.pivot.mogapgp.utils;

/// Enums
public class Enumerators {
	
	/**
     * Type of build
     */
	public enum BuildMode {
		PRODUCTION_BUILD, DEVELOPER_BUILD
	};
	
	public enum ReturnCode {ERROR_CODE_NO_INTERNET, FAILURE, SUCCESS, FAILED};
	
	public enum LaunchState {NEW, BLUETOOTH_NOT_AVAILABLE, BLUETOOTH_DISABLED, 
		NOT_PAIRED, CONNECTED_LOW_POWER, ROCK_N_ROLL, DISCONNECTED};
	
	public enum MogaMode {NONE, MOGA1, MOGA2_A, MOGA2_B};
	
	/**
	 * Unlike MogaMode, this enum adds a plain MOGA2 between MOGA1 and the two lettered modes.
	 */
	public enum PairingMogaMode {NONE, MOGA1, MOGA2, MOGA2_A, MOGA2_B};
	
	public enum PairedMogaMode {NONE, MOGA1, MOGA2_HID, MOGA2_SPP, MOGA2, MOGA1_MOGA2_SPP, MOGA1_MOGA2_HID,MOGA1_MOGA2};
	
	public enum MogaType {NONE, MOGA1, MOGA2, MOGA1_MOGA2};
	
	public enum AdMethod {
		RANDOM, WEIGHTED, ROUND_ROBIN
	};
	
	public enum PairingUiMode {SWITCH_A, SWITCH_A_NOT_FOUND, SWITCH_A_ERR, 
		SWITCH_B, SWITCH_B_NOT_FOUND, SWITCH_B_ERR, SWITCH_OFF, SWITCH_ON, SWITCH_ON_NOT_FOUND};
	
	public enum SetupLauncherMode {INITIAL_LAUNCHING, SETTINGS_LAUNCHING, SETUP_LAUNCHING, ADD_NEW_MOGA};
}
