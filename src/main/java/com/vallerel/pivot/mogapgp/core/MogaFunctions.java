/*
 * Sorts Bluetooth controllers into three families by device name: MOGA1/PGP, Pro SPP and Pro HID.
 * From the bonded devices it works out which mix is paired, as a PairedMogaMode. It counts and
 * names connected controllers stored under "BT_" keys in the "BTReceiver" preferences. One
 * physical Pro unit can show up as an SPP device and an HID device. checkSppHIDMac links the two
 * when their addresses differ only at character 9, in a single bit. That check is what lets the
 * pairing mode, the connected count and checkForOtherUnitDevice count such a pair as one
 * controller.
 */
package com.vallerel.pivot.mogapgp.core;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.vallerel.pivot.mogapgp.utils.Common;
import com.vallerel.pivot.mogapgp.utils.Enumerators.PairedMogaMode;
import com.vallerel.pivot.mogapgp.utils.Enumerators.SetupLauncherMode;
import com.vallerel.pivot.mogapgp.utils.Logger;
import com.vallerel.pivot.mogapgp.utils.Logger.LogLevel;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MogaFunctions {

	/*
	 * Check by name prefix, whether device name presented is a moga device.
	 * @param : Bluetooth device id/name
	 * @return : True is MOGA device name, else False
	 */
	public static boolean isMOGADevice(String name) {
		boolean supported = false;
		// Prefix test after lower-casing, so "Moga Pro", "BDA 1" and "bd&a x" all pass; null
		// returns false.
		if (name != null
				&& (name.toLowerCase().startsWith("moga") || name
						.toLowerCase().startsWith("bda") || name.toLowerCase()
						.startsWith("bd&a"))) {
			supported = true;
		}
		return supported;
	}

	
	public static boolean isPGPDevice(String name) {
		// Any MOGA-prefixed name that is not one of the exact Pro SPP or HID names counts as PGP;
		// for example "MOGA PRO" is excluded, but "MOGA PRO 3" is not on either list and so counts
		// as PGP.
		boolean supported = false;
		if (name != null
				&& isMOGADevice(name)
				&& ((!isProSPPDevice(name)))
				&& ((!isProHIDDevice(name)))) {
			supported = true;
		}
		
		return supported;
	}

	
	public static boolean isMOGAAlreadyPaired(BluetoothDevice moga) {
		boolean paired = false;
		if (moga != null) {
			BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
			if (ba != null) {
				Set<BluetoothDevice> pairedDevices = ba.getBondedDevices();
				if (pairedDevices.size() > 0) {
					for (BluetoothDevice pairedDevice : pairedDevices) {
						if (pairedDevice.getAddress().equals(moga.getAddress())) {
							Logger.write("Device is already paired, so just ignore this discovered device.");
							paired = true;
							break;
						}
					}
				}
			}
		}
		return paired;
	}

	public static boolean isProSPPDevice(String name) {
		boolean supported = false;
		if (name != null) {
			String upperName = name.toUpperCase();
			// Exact match after upper-casing, so extra text or spaces make the name fail; "moga
			// pro+" passes and "MOGA PRO HID" does not.
			if (upperName.equals("MOGA PRO") || upperName.equals("MOGA PRO+")
					|| upperName.equals("MOGA+") || upperName.equals("MOGA 2") || upperName.equals("MOGA PRO 2")) {
				supported = true;
			}
		}
		return supported;
	}

	public static boolean isProHIDDevice(String name) {
		boolean supported = false;
		if (name != null) {
			String upperName = name.toUpperCase();
			if (upperName.equals("MOGA PRO HID") || upperName.equals("MOGA PRO HID+")
					|| upperName.equals("MOGA HID") || upperName.equals("MOGA 2 HID") || upperName.equals("MOGA PRO 2 HID")) {
				supported = true;
			}
		}
		return supported;
	}

	/*
	 * This function is to find whether the moga units paired are MOGA1 or
	 * MOGA Pro.
	 * 
	 * @param : device to classify, or null to check all bonded devices
	 * 
	 * @return : Enumerator which comprises of following values: "NONE",
	 * "MOGA1_MOGA2" (One MOGA1 + One MOGA2), "MOGA1" (MOGA1), "MOGA2_SPP"
	 * (MOGA2 SPP), "MOGA2_HID" (MOGA2 HID), "MOGA1_MOGA2_SPP" (One MOGA1 +
	 * MOGA2 SPP), "MOGA1_MOGA2_HID" (One MOGA1 + MOGA2 HID), "MOGA2" (One
	 * MOGA2)
	 * 
	 */
	public static PairedMogaMode getPairedMogaMode(BluetoothDevice device) {
		PairedMogaMode mode = PairedMogaMode.NONE;
		BluetoothAdapter ba = null;
		Set<BluetoothDevice> pairings = null;
		String deviceName = null;

		// With a device the result is just that device's family, or NONE for a non-MOGA name; only
		// the null case inspects bonded devices, and a missing or disabled adapter leaves NONE.
		if (device != null) {
			deviceName = device.getName();
			if (isPGPDevice(deviceName)) {
				mode = PairedMogaMode.MOGA1;
			} else if (isProSPPDevice(deviceName)) {
				mode = PairedMogaMode.MOGA2_SPP;
			} else if (isProHIDDevice(deviceName)) {
				mode = PairedMogaMode.MOGA2_HID;
			}
		} else {

			ba = BluetoothAdapter.getDefaultAdapter();
			if (ba != null && ba.isEnabled()) {

				pairings = ba.getBondedDevices();

				ArrayList<BluetoothDevice> listMoga1 = new ArrayList<BluetoothDevice>();
				ArrayList<BluetoothDevice> listSPP = new ArrayList<BluetoothDevice>();
				ArrayList<BluetoothDevice> listHID = new ArrayList<BluetoothDevice>();

				if (pairings.size() > 0) {

					for (BluetoothDevice pairedDevice : pairings) {

						deviceName = pairedDevice.getName();

						if (isPGPDevice(deviceName)) {

							listMoga1.add(pairedDevice);

						} else if (isProSPPDevice(deviceName)) {

							listSPP.add(pairedDevice);

						} else if (isProHIDDevice(deviceName)) {

							listHID.add(pairedDevice);
						}

					}
				}
				boolean isMoga1Paired = false;
				boolean isMoga2Paired = false;

				boolean isMoga2SPPPaired = false;
				boolean isMoga2HIDPaired = false;

				if (listMoga1 != null && listMoga1.size() > 0) {
					isMoga1Paired = true;
				}

				// Each SPP device whose HID partner is also bonded makes a full MOGA2; the partner
				// is removed so it is not counted again as a lone HID, and an SPP without a
				// partner marks an SPP-only unit.
				for (BluetoothDevice spp : listSPP) {
					BluetoothDevice hid = getMOGAHIDDeviceFromSPP(listHID, spp);
					if (hid != null) {
						isMoga2Paired = true;
						listHID.remove(hid);
					} else {
						isMoga2SPPPaired = true;
					}
				}

				if (listHID != null && listHID.size() > 0) {
					isMoga2HIDPaired = true;
				}

				// Worked case: bonded "MOGA PRO" and "MOGA PRO HID" with linked addresses give
				// isMoga2Paired true and nothing else, so the "!isMoga1Paired && isMoga2Paired"
				// branch yields MOGA2; adding a PGP device yields MOGA1_MOGA2.
				if (isMoga1Paired && !isMoga2Paired && !isMoga2SPPPaired
						&& !isMoga2HIDPaired) {
					Logger.write(LogLevel.INFO, "ONLY MOGA1 is paired");
					mode = PairedMogaMode.MOGA1;

				} else if (isMoga1Paired && !isMoga2Paired && isMoga2SPPPaired
						&& !isMoga2HIDPaired) {
					Logger.write(LogLevel.INFO, "ONLY MOGA1 & SPP are paired");
					mode = PairedMogaMode.MOGA1_MOGA2_SPP;

				} else if (isMoga1Paired && !isMoga2Paired
						&& !isMoga2SPPPaired && isMoga2HIDPaired) {
					Logger.write(LogLevel.INFO, "ONLY MOGA1 & HID are paired");
					mode = PairedMogaMode.MOGA1_MOGA2_HID;

				} else if (!isMoga1Paired && !isMoga2Paired && isMoga2SPPPaired
						&& !isMoga2HIDPaired) {
					Logger.write(LogLevel.INFO, "ONLY SPP is paired");
					mode = PairedMogaMode.MOGA2_SPP;

				} else if (!isMoga1Paired && !isMoga2Paired
						&& !isMoga2SPPPaired && isMoga2HIDPaired) {
					Logger.write(LogLevel.INFO, "ONLY HID is paired");
					mode = PairedMogaMode.MOGA2_HID;

				} else if (!isMoga1Paired && isMoga2Paired) {
					Logger.write(LogLevel.INFO, "BOth HID & SPP are paired");
					mode = PairedMogaMode.MOGA2;
				}

				else if (isMoga1Paired && isMoga2Paired) {
					Logger.write(LogLevel.INFO, "Both MOGA1 & MOGA2 are paired");
					mode = PairedMogaMode.MOGA1_MOGA2;
				}

				else if (isMoga1Paired && isMoga2Paired && isMoga2SPPPaired
						&& !isMoga2HIDPaired) {
					Logger.write(LogLevel.INFO, "Two MOGA found");
					mode = PairedMogaMode.MOGA1_MOGA2;
				}

				else if (isMoga1Paired && isMoga2Paired && isMoga2SPPPaired
						&& isMoga2HIDPaired) {
					Logger.write(LogLevel.INFO, "Two MOGA found");
					mode = PairedMogaMode.MOGA1_MOGA2;
				}

				else if (isMoga1Paired && isMoga2Paired && !isMoga2SPPPaired
						&& isMoga2HIDPaired) {
					Logger.write(LogLevel.INFO, "Two MOGA found");
					mode = PairedMogaMode.MOGA1_MOGA2;
				}

				else if (isMoga1Paired && isMoga2Paired && !isMoga2SPPPaired
						&& !isMoga2HIDPaired) {
					Logger.write(LogLevel.INFO, "Two MOGA found");
					mode = PairedMogaMode.MOGA1_MOGA2;
				}

				else if (isMoga1Paired && !isMoga2Paired && isMoga2SPPPaired
						&& isMoga2HIDPaired) {
					Logger.write(LogLevel.INFO, "Two MOGA found");
					mode = PairedMogaMode.MOGA1_MOGA2;
				}

				else if (!isMoga1Paired && isMoga2Paired && isMoga2SPPPaired
						&& !isMoga2HIDPaired) {
					Logger.write(LogLevel.INFO, "Only MOGA Pros found");
					mode = PairedMogaMode.MOGA2;
				}

				else if (!isMoga1Paired && isMoga2Paired && isMoga2SPPPaired
						&& isMoga2HIDPaired) {
					Logger.write(LogLevel.INFO, "Only MOGA Pros found");
					mode = PairedMogaMode.MOGA2;
				}

				else if (!isMoga1Paired && isMoga2Paired && !isMoga2SPPPaired
						&& isMoga2HIDPaired) {
					Logger.write(LogLevel.INFO, "Only MOGA Pros found");
					mode = PairedMogaMode.MOGA2;
				}

				else if (!isMoga1Paired && isMoga2Paired && !isMoga2SPPPaired
						&& !isMoga2HIDPaired) {
					Logger.write(LogLevel.INFO, "Two MOGA found");
					mode = PairedMogaMode.MOGA2;
				}

				else if (!isMoga1Paired && !isMoga2Paired && !isMoga2SPPPaired
						&& !isMoga2HIDPaired) {
					Logger.write(LogLevel.INFO, "NO MOGA is paired");
					mode = PairedMogaMode.NONE;
				}

				// Without HID support an SPP-only unit is treated as a full MOGA2, so the two SPP
				// modes are mapped to their MOGA2 forms.
				if (!Common.isHIDSupported()) {
					if (mode == PairedMogaMode.MOGA1_MOGA2_SPP) {
						mode = PairedMogaMode.MOGA1_MOGA2;
					} else if (mode == PairedMogaMode.MOGA2_SPP) {
						mode = PairedMogaMode.MOGA2;
					}
				}
			}
		}
		return mode;
	}

	public static void RenameBTDevice(BluetoothDevice device, String name) {
		Logger.write("Already named with MOGA, Renaming not required. ");

	}

	public static BluetoothDevice getMOGAHIDDeviceFromSPP(
			ArrayList<BluetoothDevice> listHID, BluetoothDevice spp) {
		BluetoothDevice device = null;
		boolean same = false;
		// Returns the first entry in listHID whose address checkSppHIDMac links to spp, or null;
		// null arguments or an empty list also give null.
		if (listHID != null && spp != null) {
			for (BluetoothDevice hid : listHID) {
				{
					same = checkSppHIDMac(hid, spp);
					if (same) {
						device = hid;
						break;
					}
				}
			}
		}
		return device;
	}

	public static String getMOGAHIDDeviceFromSPP(ArrayList<String> listHID,
			String spp) {
		String device = null;
		boolean same = false;
		if (listHID != null && spp != null) {
			for (String hid : listHID) {
				{
					same = checkSppHIDMac(hid, spp);
					if (same) {
						device = hid;
						break;
					}
				}
			}
		}
		return device;
	}

	public static LinkedHashMap<String, String> queryActiveMogaDevices(
			Context cxt) {

		// Insertion order follows the iteration order of the preferences map; each "BT_" key loses
		// its prefix to become the map key, and the stored string, a device name, is the value.
		LinkedHashMap<String, String> list = new LinkedHashMap<String, String>();
		SharedPreferences settings = cxt.getSharedPreferences("BTReceiver",
				Context.MODE_PRIVATE);
		Map<String, ?> map = settings.getAll();
		if (map != null) {
			Set<String> keyset = map.keySet();
			Iterator<String> it = keyset.iterator();
			while (it.hasNext()) {
				String key = it.next();
				if (key.startsWith("BT_")) {
					list.put(key.substring(3), settings.getString(key, ""));
				}
			}
			Logger.write(LogLevel.INFO, "ActiveMogaDevices :: " + list.toString());
		}
		return list;

	}

	public static void removeAllConnectedDevices(Context cxt) {

		ArrayList<String> list = new ArrayList<String>();
		SharedPreferences settings = cxt.getSharedPreferences("BTReceiver",
				Context.MODE_PRIVATE);
		Map<String, ?> map = settings.getAll();
		if (map != null) {
			Set<String> keyset = map.keySet();
			Iterator<String> it = keyset.iterator();
			Editor editor = settings.edit();
			while (it.hasNext()) {
				String key = it.next();
				if (key.startsWith("BT_")) {
					// Removals are collected in one editor and written by a single synchronous
					// commit after the scan; keys without the "BT_" prefix are kept.
					editor.remove(key);
				}
			}
			editor.commit();
		}
	}

	public static int getConnectedMOGACount(Context cxt) {
		LinkedHashMap<String, String> list = queryActiveMogaDevices(cxt);
		int count = 0;
		if (list != null && list.size() > 0) {
			Logger.write(LogLevel.WARN,
					"Total Active MOGA Devices : Before : " + list.size());
			count = list.size();
			// A single stored entry counts as 1 without classification; only with two or more
			// entries are SPP and HID entries merged.
			if (count > 1) {
				ArrayList<String> listSPP = new ArrayList<String>();
				ArrayList<String> listHID = new ArrayList<String>();
				ArrayList<String> listMoga = new ArrayList<String>();

				Set<String> keyset = list.keySet();
				Iterator<String> it = keyset.iterator();
				while (it.hasNext()) {
					String deviceId = it.next();
					String deviceName = list.get(deviceId);
					if (isProHIDDevice(deviceName)) {
						listHID.add(deviceId);
					} else if (isProSPPDevice(deviceName)) {
						listSPP.add(deviceId);
					} else {
						listMoga.add(deviceId);
					}
				}

				// Each MOGA1 counts once; an SPP/HID pair of one Pro unit counts once
				count = listMoga.size();

				// Worked case: entries for a PGP unit, a "MOGA PRO" and its linked "MOGA PRO HID"
				// give 1 for listMoga, then +1 for the SPP, whose HID is removed, then +0 for
				// listHID, so 2 in all.
				for (String spp : listSPP) {
					String pairedHID = getMOGAHIDDeviceFromSPP(listHID, spp);
					if (pairedHID != null) {
						listHID.remove(pairedHID);
						count++;
						System.out.println("HID is paired , now count : "
								+ count);
					} else {
						count++;
						System.out.println("Only SPP is paired , now count : "
								+ count);
					}
				}

				count += listHID.size();

				Logger.write(LogLevel.WARN, "Total Active MOGA Devices : After : "
						+ count);
			}
		}
		return count;
	}

	public static boolean isMOGAPaired() {
		PairedMogaMode mode = getPairedMogaMode(null);
		// SPP-only, HID-only and mixed modes such as MOGA1_MOGA2_SPP give false; only MOGA1, MOGA2
		// and MOGA1_MOGA2 count.
		return (mode == PairedMogaMode.MOGA1 || mode == PairedMogaMode.MOGA2 || mode == PairedMogaMode.MOGA1_MOGA2);
	}

	public static boolean checkSppHIDMac(BluetoothDevice hidDevice,
			BluetoothDevice sppDevice) {
		String hidMac = hidDevice.getAddress();
		String sppMac = sppDevice.getAddress();
		return checkSppHIDMac(sppMac, hidMac);
	}

	public static boolean checkSppHIDMac(String hidDevice, String sppDevice) {

		// Compares the two address strings byte by byte: equal lengths are required, and the only
		// byte allowed to differ is index 9. Fully identical addresses return false, because ret
		// is set only when index 9 differs.
		boolean ret = false;
		int buf1Length = 0;
		byte[] buf1 = null;
		buf1 = hidDevice.getBytes();
		buf1Length = buf1.length;
		byte[] buf2 = sppDevice.getBytes();
		int buf2Length = buf2.length;

		if (buf1.length == buf2.length) {

			for (int i = 0; i < buf2Length; i++) {

				if (buf1[i] != buf2[i]) {

					if (i == 9) {

						// Each byte is turned into 8 binary digits, and char 4 is the bit of value
						// 8. For example '0' (00110000) against '8' (00111000) has 0 and 1 there,
						// so the two are linked.
						String s1 = Integer.toBinaryString(buf1[i]);
						String s2 = Integer.toBinaryString(buf2[i]);
						while (s1.length() < 8) {
							s1 = "0" + s1;
						}

						while (s2.length() < 8) {
							s2 = "0" + s2;
						}
						/*
						 * Check fifth bit value in byte 9. These bit should be
						 * 1 and 0. If not so, they are not two units of one
						 * pack.
						 */
						if (s1.charAt(4) == '0' && s2.charAt(4) == '1'
								|| s2.charAt(4) == '0' && s1.charAt(4) == '1') {
							// No return here: the loop goes on, so a later differing byte can
							// still return false.
							ret = true;
						}
					} else {
						// Any other differing byte means a different unit
						return false;
					}
				}
			}
		}
		return ret;
	}

	public static String getConnectedMOGAName(Context cxt) {
		SharedPreferences settings;
		settings = cxt.getSharedPreferences("BTReceiver",
				Context.MODE_PRIVATE);
		Map<String, ?> map = settings.getAll();
		String deviceName = "";
		if (map != null) {
			Set<String> keyset = map.keySet();
			Iterator<String> it = keyset.iterator();
			while (it.hasNext()) {
				String key = it.next();
				System.out.println("KEY : " + key);
				// Every "BT_" key is visited and each overwrites deviceName, so with several
				// entries the last one in map iteration order wins; with none the result is "".
				if (key.startsWith("BT_")) {
					deviceName = settings.getString(key, "");
					Logger.write("Connected Device found : " + deviceName);
				}
			}
		}
		return deviceName;
	}

	public static boolean isProHIDConnected(Context cxt) {
		String deviceName = getConnectedMOGAName(cxt);
		return (deviceName != null && isProHIDDevice(deviceName));
	}

	public static boolean isProSPPConnected(Context cxt) {
		String deviceName = getConnectedMOGAName(cxt);
		return (deviceName != null && isProSPPDevice(deviceName));
	}

	public static boolean isPGPConnected(Context cxt) {
		String deviceName = getConnectedMOGAName(cxt);
		return (deviceName != null && isPGPDevice(deviceName));
	}

	public static void unpairController(BluetoothDevice moga) {
		if (moga != null) {
			Logger.write(LogLevel.DEBUG,
					"BONDSTATE Before UnPairing :: " + moga.getBondState());
			try {
				// removeBond is looked up and invoked by reflection; any failure is logged and not
				// rethrown, and the bond state is logged before and after so the effect can be
				// seen.
				Method m = moga.getClass().getMethod("removeBond", (Class[]) null);
				m.invoke(moga, (Object[]) null);
			} catch (Exception e) {
				Logger.writeException("Remove Pairing", e);
			}
			Logger.write(LogLevel.DEBUG,
					"BONDSTATE After UnPairing :: " + moga.getBondState());
		}

	}

	public static void pairController(Activity activity, SetupLauncherMode mode) {
		// Stores the launcher mode first so the home screen can read it when it is launched.
		GamepadApplication.setLauncherMode(mode);
		ActivityLaunchManager.launchHomeScreen(activity);
	}

	public static boolean checkForOtherUnitDevice(BluetoothDevice pairedDevice) {
		ArrayList<BluetoothDevice> list = null;
		BluetoothAdapter ba = null;
		Set<BluetoothDevice> pairings = null;
		boolean isOther = false;
		String deviceName = null;
		BluetoothDevice sppDevice = null;
		BluetoothDevice hidDevice = null;
		if (pairedDevice != null) {
			ba = BluetoothAdapter.getDefaultAdapter();
			if (ba != null && ba.isEnabled()) {
				pairings = ba.getBondedDevices();
				list = new ArrayList<BluetoothDevice>();
				if (pairings.size() > 0) {
					for (BluetoothDevice pDevice : pairings) {
						deviceName = pDevice.getName();
						// Collects every bonded MOGA-family device; the device itself may be among
						// them, but an identical address never matches in checkSppHIDMac, so it
						// cannot count as its own partner.
						if (isPGPDevice(deviceName)) {
							list.add(pDevice);
						} else if (isProSPPDevice(deviceName)) {
							list.add(pDevice);
						} else if (isProHIDDevice(deviceName)) {
							list.add(pDevice);
						}
					}
				}
				// For an SPP device, true only if a linked address belongs to an exact Pro HID
				// name; for an HID device, the reverse. Any other family, a null device or a
				// disabled adapter gives false.
				if (isProSPPDevice(pairedDevice.getName())) {
					hidDevice = MogaFunctions.getMOGAHIDDeviceFromSPP(list,
							pairedDevice);
					if (hidDevice != null
							&& isProHIDDevice(hidDevice.getName())) {
						isOther = true;
					}
				} else if (isProHIDDevice(pairedDevice.getName())) {
					sppDevice = MogaFunctions.getMOGAHIDDeviceFromSPP(list,
							pairedDevice);
					if (sppDevice != null && isProSPPDevice(sppDevice.getName())) {
						isOther = true;
					}
				}

			}

		}
		return isOther;

	}

}
