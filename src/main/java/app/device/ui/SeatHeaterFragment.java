/*
 * Drives a Bluetooth LE seat heater control screen. It binds the layout's buttons, turns each tap
 * into a command packet sent with writeData, and parses framed notification bytes in
 * handleResponse to update local state and the LCD-style views. Connection and data callbacks are
 * moved onto the UI thread with runOnUiThread, while java.util.Timer tasks post message codes to
 * handler, whose handleMessage changes the views. Taps set flags such as busy, waitingResponse,
 * pendingCommand, adjusting and seatModeCycling, and responses or timer expiry clear them. After
 * services are found, notifications are enabled and one pairing confirm or status notify packet is
 * written; each valid status frame is then acked and the watchdog restarted.
 */
package app.device.ui;

import android.bluetooth.BluetoothGattDescriptor;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalderen.app.R;
import com.zalderen.app.view.LcdDigitsView;
import com.zalderen.app.view.LcdTemperatureView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.devices.DeviceStore;
import app.dialog.ConfirmDialog;
import app.helper.ColorUtils;
import app.helper.DeviceHelper;
import app.helper.MainThread;
import ble.uuid.BleUuids;
import protocol.AckPacket;
import protocol.ByteCommand;
import protocol.BytesCommand;
import protocol.ConfirmPacket;
import protocol.LevelCommand;
import protocol.NotifyMessage;
import protocol.SeatModeCommand;
import protocol.SyncCommand;
import scale.device.DeviceDatabase;

/**
 * Acts as the click listener for every button wired in bindViews, so onClick picks the action by
 * view id.
 */
public class SeatHeaterFragment extends BleConnectFragment implements View.OnClickListener {
	private final int statusOff = 0, statusOn = 1;
	/**
	 * zone is 0 or 1, taken from bit 0 of the zone byte in device frames; hours, minutes and
	 * seconds hold the last remaining-time response.
	 */
	private int zone = 0, hours, minutes, seconds;
	private boolean connected = false, heating = false;
	/**
	 * seatLevel is kept within 1..3 by the level buttons and the 0x8307 response; toggleHeat
	 * cycles heatLevel through 0..8.
	 */
	private int seatLevel = 1, heatLevel = 0;
	private final int stateIdle = 0, stateRunning = 1, stateHold = 2;
	/**
	 * Zone 0 values are checked against the Celsius limits and zone 1 values against the
	 * Fahrenheit limits. The Setting fields are targets sent with 0x309, and the Temp fields are
	 * temperatures reported by the device.
	 */
	private int zone0Setting = 15, zone1Setting = 60, zone1Temp = 60, zone0Temp = 15;
	/**
	 * Clamp bounds applied by the temperature up and down buttons: 15..26 in zone 0 and 60..80 in
	 * zone 1.
	 */
	private final int maxTempF = 80, minTempF = 60, maxTempC = 26, minTempC = 15;
	private final int msgShowToast = 122123, msgHideToast = 122124;
	private final int msgShowTemperature = 4323232, msgHideTemperature = 4323233;
	private final int msgResetPanel = 4323234, msgShowLevel = 4323235;
	private final int msgHideLevel = 4323236, msgRefresh = 4323237;
	private final int msgUpdateLevel = 4323238;
	private TextView nameText, statusText, deviceNameText, toastText;
	private TextView panelTitleText, nameLabel;
	private ImageView deviceIcon, seatModeIcon, imageIcon;
	private ImageButton heatButton, powerButton, levelUpButton;
	private ImageButton tempUpButton, tempDownButton, autoButton;
	private ImageButton levelDownButton, zoneButton, seatModeButton;
	private ImageButton infoButton, menuButton;
	private EditText nameEdit;
	private Button saveButton, helpButton, disconnectButton;
	private LcdDigitsView digitsView;
	private LcdTemperatureView temperatureView;
	private RelativeLayout mainPanel, settingsPanel;
	private ProgressBar progressBar;
	/**
	 * messageTimer runs the one-shot 3 s refresh. The two blink timers toggle a view every 500 ms.
	 */
	private Timer messageTimer, levelBlinkTimer, tempBlinkTimer;
	private int lastTemp = 0;
	private boolean tempVisible = false, levelVisible = false;
	private int tempBlinkCount = 0, levelBlinkCount = 0;
	private DeviceStore deviceStore;
	/**
	 * busy and waitingResponse decide, in the heat_button branch, whether a tap changes the level
	 * or queries the remaining time. pendingCommand lets a time response show the countdown.
	 */
	private boolean busy = false, pendingCommand = false, waitingResponse = false;
	private boolean adjusting = false, seatModeCycling = false;
	private byte seatMode = 0;
	/**
	 * Bit 1 of the zone byte in status and temperature frames; 1 turns the auto icon on when
	 * connected.
	 */
	private int seatBit = 0;

	/**
	 * A cancelled Timer cannot be scheduled again, so startTempBlink always builds a new one. The
	 * field is not nulled, and a second cancel has no effect.
	 */
	private void cancelTempBlink() {
		if (tempBlinkTimer != null) {
			tempBlinkTimer.cancel();
			tempBlinkCount = 0;
		}
	}

	/**
	 * Same pattern as cancelTempBlink, for the level blink timer and its counter.
	 */
	private void cancelLevelBlink() {
		if (levelBlinkTimer != null) {
			levelBlinkTimer.cancel();
			levelBlinkCount = 0;
		}
	}

	/**
	 * Resets the UI and local heating state to off. With connected false, the update and show
	 * methods that check it leave the display untouched until setOnState runs again.
	 */
	private void setOffState() {
		setControlsEnabled(false);
		powerButton.setBackgroundResource(R.drawable.ic_btn_power_off); // power off
		heatButton.setBackgroundResource(R.drawable.ic_levelhigh_off); // heat off
		autoButton.setBackgroundResource(R.drawable.ic_auto_off); // auto off
		hideAllViews();
		heating = false;
		heatLevel = 0;
		seatModeCycling = false;
		connected = false;
	}

	/**
	 * Marks the heater on and shows the current temperature of the selected zone. It runs before a
	 * status frame stores new zone values, so handleResponse redraws the view afterwards.
	 */
	private void setOnState() {
		setControlsEnabled(true);
		powerButton.setBackgroundResource(R.drawable.ic_btn_power_on); // power on
		nameText.setTextColor(getResources().getColor(R.color.colorPrimary));
		connected = true;
		hideAllViews();
		updateTemperatureView();
	}

	/**
	 * Only dims the name when off. setOnState and showLevel restore the primary color.
	 */
	private void refreshTextColor() {
		if (!connected)
			nameText.setTextColor(getResources().getColor(R.color.tipColor));
	}

	/**
	 * Must run before any other method that touches views, since they all read fields assigned
	 * here. It ends with the controls disabled until a status frame or a power tap calls
	 * setOnState.
	 */
	private void bindViews(View rootView) {
		panelTitleText = rootView.findViewById(R.id.titleTxt);
		mainPanel = rootView.findViewById(R.id.main_panel);
		settingsPanel = rootView.findViewById(R.id.settings_panel);

		deviceIcon = rootView.findViewById(R.id.device_icon);
		nameText = rootView.findViewById(R.id.nameTxt);
		statusText = rootView.findViewById(R.id.status_txt);
		deviceNameText = rootView.findViewById(R.id.device_name_txt);

		tempUpButton = rootView.findViewById(R.id.temp_up_button);
		tempDownButton = rootView.findViewById(R.id.temp_down_button);
		seatModeButton = rootView.findViewById(R.id.seat_mode_button);
		seatModeIcon = rootView.findViewById(R.id.seat_mode_icon);
		progressBar = rootView.findViewById(R.id.progress_bar);
		statusIcon = rootView.findViewById(R.id.status_icon);
		zoneButton = rootView.findViewById(R.id.zone_button);

		infoButton = rootView.findViewById(R.id.info_button);
		nameEdit = rootView.findViewById(R.id.edit_name);
		saveButton = rootView.findViewById(R.id.save_button);
		helpButton = rootView.findViewById(R.id.help_button);
		disconnectButton = rootView.findViewById(R.id.disconnect_button);
		nameLabel = rootView.findViewById(R.id.name_label);
		imageIcon = rootView.findViewById(R.id.image_icon);
		toastText = rootView.findViewById(R.id.toast_txt);

		deviceIcon.setImageResource(R.drawable.ic_device_w);
		imageIcon.setImageResource(R.drawable.ic_device_w);

		// With no device the labels keep their layout defaults.
		if (device != null) {
			nameText.setText(device.getModel());
			statusText.setText(getString(R.string.no_scan_device_hint));
			deviceNameText.setText(device.getAlias());
			nameLabel.setText(device.getModel());
			nameEdit.setText(device.getAlias());
		}

		seatModeIcon.setVisibility(View.GONE);

		heatButton = rootView.findViewById(R.id.heat_button);
		powerButton = rootView.findViewById(R.id.power_button);
		levelUpButton = rootView.findViewById(R.id.level_up_button);
		levelDownButton = rootView.findViewById(R.id.level_down_button);
		menuButton = rootView.findViewById(R.id.menu_button);

		digitsView = rootView.findViewById(R.id.segment_view);
		temperatureView = rootView.findViewById(R.id.temperature_view);
		autoButton = rootView.findViewById(R.id.auto_button);

		heatButton.setOnClickListener(this);
		powerButton.setOnClickListener(this);
		levelUpButton.setOnClickListener(this);
		levelDownButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		tempUpButton.setOnClickListener(this);
		tempDownButton.setOnClickListener(this);
		autoButton.setOnClickListener(this);
		seatModeButton.setOnClickListener(this);
		nameEdit.setOnClickListener(this);
		zoneButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		infoButton.setOnClickListener(this);
		helpButton.setOnClickListener(this);
		disconnectButton.setOnClickListener(this);

		setControlsEnabled(false);
	}

	/**
	 * A frame is byte 0 = number of following bytes, bytes 1..2 = big-endian command id, then
	 * payload, then a checksum equal to the sum of unsigned bytes 1..n-2 modulo 256. Frames that
	 * fail either check are dropped silently. Cases that break fall through to
	 * scheduleRefresh(false), and cases that return do not.
	 */
	private void handleResponse(byte[] buffer) {
		if (buffer[0] == buffer.length - 1) {
			int sum = 0;
			for (int i = 1; i < buffer.length - 1; i++) {
				// Adding 256 to a negative byte gives its unsigned value. For example, for {4,
				// 0x83, 0x04, 0x01, cs} the sum is 131 + 4 + 1 = 136, so cs must be 0x88, read as
				// -120 and compared as 136.
				sum = buffer[i] < 0 ? sum + 256 + buffer[i] : sum + buffer[i];
			}
			if (sum % 256 == (buffer[buffer.length - 1] >= 0 ? buffer[buffer.length - 1] : 256 + buffer[buffer.length
					- 1])) {
				// Example: bytes 0x83 and 0x05 give (131 << 8) | 5 = 0x8305.
				int rspCommandId = (buffer[1] < 0 ? 256 + buffer[1] : buffer[1]) << 8
						| (buffer[2] < 0 ? 256 + buffer[2] : buffer[2]);
				Log.e("apps", "rspCommandId = " + rspCommandId);
				switch (rspCommandId) {
				case 0x0303: // status
					// A 12-byte status frame holds on/off at 3, seat level at 5, heat level at 6,
					// seat mode at 7, the zone byte at 8, temperature at 9 and setting at 10.
					if (buffer.length == 12) {
						byte onOff = buffer[3];
						byte temp = buffer[9];
						byte setting = buffer[10];
						byte newHeatLevel = buffer[6];
						byte newSeatLevel = buffer[5];
						byte seatMode = buffer[7];
						byte seatZone = buffer[8];
						lastTemp = temp;
						seatLevel = newSeatLevel;
						this.seatMode = seatMode;
						// Example: a zone byte of 3 gives zone 1 and seatBit 1. A byte of 2 gives
						// zone 0 and seatBit 1.
						zone = seatZone & 1;
						seatBit = (seatZone >> 1) & 1;
						if (onOff == 1) {
							setOnState();
							if (newHeatLevel > 0) {
								heatLevel = newHeatLevel;
								heatButton.setBackgroundResource(R.drawable.ic_levelhigh_on);
								nameText.setTextColor(getResources().getColor(R.color.colorPrimary));
								heating = true;
							} else {
								heatButton.setBackgroundResource(R.drawable.ic_levelhigh_off);
								heating = false;
							}
						} else {
							setOffState();
						}
						if (zone == 0) {
							zone0Temp = temp;
							zone0Setting = setting;
							zoneButton.setBackgroundResource(R.drawable.ic_zone_c);
						} else {
							zone1Temp = temp;
							zone1Setting = setting;
							zoneButton.setBackgroundResource(R.drawable.ic_zone_f);
						}
						// While off, seatBit 1 leaves the icon as setOffState set it.
						if (seatBit == 1 && connected) {
							autoButton.setBackgroundResource(R.drawable.ic_auto_on);
						} else if (seatBit == 0) {
							autoButton.setBackgroundResource(R.drawable.ic_auto_off);
						}
						updateTemperatureView();
						refreshTextColor();
						// A valid status frame resets the poll counter. The status is then
						// acknowledged with 0x030c before the watchdog is restarted.
						pollCount = 0;
						writeData(new AckPacket(0x030c));
						startWatchdog();
					}
					return;
				// Hours, minutes and seconds come from bytes 3..5. Minutes and seconds are capped
				// at 59, and hours are not capped.
				case 0x7305: // read time response
					if (buffer.length == 7) {
						hours = buffer[3];
						minutes = buffer[4];
						seconds = buffer[5];
						if (minutes > 59) {
							minutes = 59;
						}
						if (seconds > 59) {
							seconds = 59;
						}
						// A nonzero remaining time marks the heater as heating when connected. All
						// zeros clears pendingCommand, so nothing is shown below.
						if (hours > 0 || minutes > 0 || seconds > 0) {
							if (connected) {
								heatButton.setBackgroundResource(R.drawable.ic_levelhigh_on);
								heating = true;
							}
						} else {
							pendingCommand = false;
							heatButton.setBackgroundResource(R.drawable.ic_levelhigh_off);
						}
						// pendingCommand is set only by a heat_button tap while heating, so the
						// countdown is drawn only for a time query the user asked for.
						if (pendingCommand) {
							showRemainingTime();
						}
					}
					return;
				case 0x8308: // adjust seat mode response
					if (buffer.length == 5) {
						// This assigns the field. The local seatMode declared for the status frame
						// is scoped to that block.
						seatMode = buffer[3];
						if (connected) {
							ColorUtils.logDebug("setViewInvisible");
							hideAllViews();
							seatModeIcon.setVisibility(View.VISIBLE);
							// A mode outside 0..2 shows the icon with its previous image.
							switch (seatMode) {
							case 0:
								seatModeIcon.setImageResource(R.drawable.ic_seat_mode_0);
								break;
							case 1:
								seatModeIcon.setImageResource(R.drawable.ic_seat_mode_1);
								break;
							case 2:
								seatModeIcon.setImageResource(R.drawable.ic_seat_mode_2);
								break;
							}
							// Only when connected does this reach scheduleRefresh. Otherwise the
							// case returns.
							break;
						}
					}
					return;
				case 0x8307: // adjust seat level response
					if (buffer.length == 5) {
						// The byte is read as unsigned and clamped into 1..3, so 0 becomes 1 and
						// 200 becomes 3.
						int lv = buffer[3] < 0 ? 256 + buffer[3] : buffer[3];
						if (lv > 3) {
							lv = 3;
						} else if (lv < 1) {
							lv = 1;
						}
						seatLevel = lv;
						hideAllViews();
						updateLevelView();
						break;
					}
					return;
				case 0x8305: // adjust heat level response
					if (buffer.length == 5) {
						// Taken as a signed byte with no clamp, then drawn by showLevel, which
						// also sets heating from it.
						heatLevel = buffer[3];
						showLevel();
						break;
					}
					return;
				case 0x8304: // power on off response
					if (buffer.length == 5) {
						byte onOff = buffer[3];
						if (onOff == 1) {
							setOnState();
						} else {
							setOffState();
						}
						refreshTextColor();
					}
					return;
				// Closes the GATT link and shows the device-already-connected error dialog.
				case 0x7788:
					if (buffer.length == 5) {
						closeGatt();
						showErrorDialog(R.string.string_device_already_connected);
					}
					return;
				case 0x830c: // ack response
					// Only resets the poll counter.
					pollCount = 0;
					return;
				case 0x8309: // temperature setting response
					// Bytes 3..5 hold the zone byte, the reported temperature and the target
					// setting.
					if (buffer.length == 7) {
						zone = buffer[3] & 1;
						byte newTemp = buffer[4];
						byte newSetting = buffer[5];
						seatBit = (buffer[3] >> 1) & 1;
						if (zone == 0) {
							zone0Temp = newTemp;
							zone0Setting = newSetting;
							zoneButton.setBackgroundResource(R.drawable.ic_zone_c);
						} else {
							zone1Temp = newTemp;
							zone1Setting = newSetting;
							zoneButton.setBackgroundResource(R.drawable.ic_zone_f);
						}
						if (seatBit == 1 && connected) {
							autoButton.setBackgroundResource(R.drawable.ic_auto_on);
						} else if (seatBit == 0) {
							autoButton.setBackgroundResource(R.drawable.ic_auto_off);
						}
						// A changed temperature is shown at once with no refresh. Otherwise the
						// target setting is shown, and a 3 s refresh back to the temperature is
						// scheduled, unless a zone_button tap set skipNextUpdate, which is
						// consumed here.
						if (lastTemp != newTemp) {
							lastTemp = newTemp;
							updateTemperatureView();
							return;
						} else {
							updateZoneTemperature();
							if (skipNextUpdate) {
								skipNextUpdate = false;
								return;
							}
						}
						break;
					}
					return;
				default:
					return;
				}
				scheduleRefresh(false);
			}
		}
	}

	/**
	 * A SecurityException from discoverServices is caught and printed, leaving discovery
	 * unstarted.
	 */
	private void startServiceDiscovery() {
		statusIcon.setBackgroundResource(R.drawable.ic_connect);
		try {
			bluetoothGatt.discoverServices();
		} catch (SecurityException err) {
			err.printStackTrace();
		}
	}

	/**
	 * Reached from onDeviceReady on the main thread, so the 100 ms and 250 ms sleeps block it.
	 * They space out enabling notifications, the descriptor write and the first packet.
	 * sendPairCommand picks a single 0x807 confirm; otherwise a 0x303 notify is sent. Any
	 * exception is only printed.
	 */
	private void enableNotifications() {
		try {
			bluetoothGatt.setCharacteristicNotification(characteristic, true);
			Thread.sleep(100L);
			List<BluetoothGattDescriptor> descriptorList = characteristic.getDescriptors();
			if (descriptorList != null && descriptorList.size() > 0)
				for (BluetoothGattDescriptor descriptor : descriptorList) {
					// Only the client configuration descriptor is written, so no second write is
					// started while it is still in progress.
					if (!BleUuids.CLIENT_CONFIG_UUID.equals(descriptor.getUuid()))
						continue;
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					bluetoothGatt.writeDescriptor(descriptor);
				}
			Thread.sleep(250L);
			if (sendPairCommand) {
				writeData(new ConfirmPacket(0x807));
				sendPairCommand = false;
			} else {
				writeData(new NotifyMessage(0x303));
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	private void onDeviceReady() {
		powerButton.setEnabled(true);
		// The 50 ms delay lets the progress bar hide before enableNotifications sleeps on this
		// thread.
		MainThread.getMainHandler().postDelayed(this::enableNotifications, 50L);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Cancels only the refresh timer; the blink timers are cancelled separately. It clears the
	 * flags the timer would otherwise clear.
	 */
	private void cancelPendingTimers() {
		if (messageTimer != null)
			messageTimer.cancel();
		busy = false;
		waitingResponse = false;
		pendingCommand = false;
		seatModeCycling = false;
	}

	/**
	 * Trims the text and saves only when it differs from the alias, keyed by the device serial. It
	 * then shows the toast view for 2 s through handler. An empty result is saved like any other.
	 */
	private void saveDeviceName() {
		Editable editable = nameEdit.getText();
		nameEdit.setCursorVisible(false);
		if (editable != null && device != null) {
			String editText = editable.toString().trim();
			if (!editText.equals(device.getAlias())) {
				deviceStore.updateLocation(device.getSerial(), editText);
				device.setAlias(editText);
				deviceNameText.setText(device.getAlias());
				handler.sendEmptyMessage(msgShowToast);
			}
		}
	}

	/**
	 * Power, zone and menu buttons are not included, so they remain usable while the heater is
	 * off.
	 */
	private void setControlsEnabled(boolean enabled) {
		heatButton.setEnabled(enabled);
		levelUpButton.setEnabled(enabled);
		levelDownButton.setEnabled(enabled);
		tempUpButton.setEnabled(enabled);
		tempDownButton.setEnabled(enabled);
		autoButton.setEnabled(enabled);
		seatModeButton.setEnabled(enabled);
	}

	/**
	 * Cancels the temperature blink but not the level blink.
	 */
	private void hideAllViews() {
		seatModeIcon.setVisibility(View.GONE);
		digitsView.setVisibility(View.GONE);
		temperatureView.setVisibility(View.GONE);
		cancelTempBlink();
	}

	/**
	 * Clears busy even when disconnected, unlike updateZoneTemperature.
	 */
	private void updateTemperatureView() {
		if (connected) {
			hideAllViews();
			temperatureView.setVisibility(View.VISIBLE);
			temperatureView.setNumber(zone == 1 ? zone1Temp : zone0Temp);
		}
		busy = false;
	}

	/**
	 * Shows the target setting of the selected zone instead of the measured temperature.
	 */
	private void updateZoneTemperature() {
		if (connected) {
			hideAllViews();
			temperatureView.setVisibility(View.VISIBLE);
			temperatureView.setNumber(zone == 1 ? zone1Setting :  zone0Setting);
			busy = false;
		}
	}

	/**
	 * Shows the seat level as a bare number and ends an adjust cycle.
	 */
	private void updateLevelView() {
		if (connected) {
			digitsView.setVisibility(View.VISIBLE);
			digitsView.setOnlyShowNumber(true);
			digitsView.setNumber(seatLevel);
			busy = false;
			adjusting = false;
		}
	}

	/**
	 * Runs regardless of connected. The heat icon and heating both follow heatLevel, with 0
	 * meaning off.
	 */
	private void showLevel() {
		cancelTempBlink();
		heatButton.setBackgroundResource(heatLevel == 0 ? R.drawable.ic_levelhigh_off : R.drawable.ic_levelhigh_on);
		nameText.setTextColor(getResources().getColor(R.color.colorPrimary));
		temperatureView.setVisibility(View.GONE);
		digitsView.setVisibility(View.VISIBLE);
		digitsView.setOnlyShowNumber(false);
		digitsView.setNumber(heatLevel);
		heating = heatLevel != 0;
	}

	private void showRemainingTime() {
		if (connected) {
			heating = true;
			digitsView.setTime(hours, minutes, seconds);
		}
	}

	/**
	 * A single 3000 ms task that replaces any pending one. When it fires it clears the command
	 * flags, also clears busy only if showTemp is true, and posts msgRefresh to redraw the
	 * temperature. A response that calls scheduleRefresh again restarts the 3 s wait.
	 */
	private void scheduleRefresh(final boolean showTemp) {
		if (messageTimer != null)
			messageTimer.cancel();
		messageTimer = new Timer();
		messageTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (showTemp) {
					busy = false;
				}
				waitingResponse = false;
				pendingCommand = false;
				seatModeCycling = false;
				handler.sendEmptyMessage(msgRefresh);
			}
		}, 3000L);
	}

	/**
	 * Cancels the refresh so it cannot cut the blink short. Ticks come 300 ms after start and then
	 * every 500 ms: ten toggles run through 4800 ms, and the eleventh tick at 5300 ms posts
	 * msgResetPanel, stops the timer and ends adjusting.
	 */
	private void startTempBlink() {
		cancelTempBlink();
		if (messageTimer != null)
			messageTimer.cancel();
		tempBlinkTimer = new Timer();
		tempBlinkTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (tempBlinkCount < 10) {
					handler.sendEmptyMessage(tempVisible ? msgHideTemperature : msgShowTemperature);
					tempBlinkCount++;
				} else {
					tempBlinkCount = 0;
					handler.sendEmptyMessage(msgResetPanel);
					cancelTempBlink();
					adjusting = false;
				}
			}
		}, 300L, 500L);
	}

	/**
	 * Same timing as startTempBlink. When done it also clears waitingResponse, pendingCommand and
	 * seatModeCycling, so the next heat tap follows the current heating state.
	 */
	private void startLevelBlink() {
		cancelTempBlink();
		if (messageTimer != null)
			messageTimer.cancel();
		cancelLevelBlink();
		levelBlinkTimer = new Timer();
		levelBlinkTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (levelBlinkCount < 10) {
					handler.sendEmptyMessage(levelVisible ? msgHideLevel : msgShowLevel);
					levelBlinkCount++;
				} else {
					levelBlinkCount = 0;
					handler.sendEmptyMessage(msgResetPanel);
					cancelLevelBlink();
					adjusting = false;
					waitingResponse = false;
					pendingCommand = false;
					seatModeCycling = false;
				}
			}
		}, 300L, 500L);
	}

	/**
	 * Truncates toward zero: 21 °C gives 37.8 + 32 = 69.8, returned as 69.
	 */
	private int celsiusToFahrenheit(int temp) {
		return (int) (temp * 1.8F + 32.0F);
	}

	/**
	 * Truncates too: 69 °F gives 37 / 1.8 = 20.55, returned as 20, so converting back from 21 °C
	 * ends at 20.
	 */
	private int fahrenheitToCelsius(int temp) {
		return (int) ((temp - 32) / 1.8F);
	}

	/**
	 * Set by zone_button and cleared by the next 0x8309 response whose temperature equals
	 * lastTemp.
	 */
	private boolean skipNextUpdate;

	/**
	 * Advances heatLevel by one and wraps 8 back to 0 (7 → 8, 8 → 0), updating the display before
	 * sending 0x305 with the new level. Setting busy keeps further heat taps on this path until a
	 * refresh or display update clears it.
	 */
	private void toggleHeat() {
		pendingCommand = false;
		busy = true;
		if (heatLevel == 8) {
			heatLevel = 0;
			heating = false;
			digitsView.setOnlyShowNumber(false);
			digitsView.setNumber(heatLevel);
			heatButton.setBackgroundResource(R.drawable.ic_levelhigh_off);
		} else {
			heatLevel++;
			heating = true;
			digitsView.setOnlyShowNumber(false);
			digitsView.setNumber(heatLevel);
			heatButton.setBackgroundResource(R.drawable.ic_levelhigh_on);
		}
		writeData(new LevelCommand(0x305, (byte) heatLevel));
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Calls saveDeviceName on the save.location.msg.action broadcast. It is registered in
	 * onCreateView and unregistered in onDestroy.
	 */
	private BroadcastReceiver saveReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case "save.location.msg.action":
				SeatHeaterFragment.this.saveDeviceName();
				break;
			default:
				break;
			}
		}
	};
	
  	@Override
	void onDataReceived(byte[] data) {
		Log.e("apps","gattCharacteristicChanged");
		Log.e("apps",ColorUtils.bytesToHex(data, true));
		// Once stopped is set, frames are logged but ignored.
		if (!stopped) {
       		getActivity().runOnUiThread(()-> SeatHeaterFragment.this.handleResponse(data));
		}
	}

	@Override
	void onConnected() {
		if (!stopped)
			getActivity().runOnUiThread(this::startServiceDiscovery);
	}

	@Override
	void onServicesReady() {
		if (!stopped)
			getActivity().runOnUiThread(SeatHeaterFragment.this::onDeviceReady);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		// Ends any adjustment and sends 0x309 with only the zone in the first byte, with bit 1
		// clear. The temperature buttons send 2 or 3, with bit 1 set, matching the auto icon state
		// shown by each.
		case R.id.auto_button:
			hideAllViews();
			cancelLevelBlink();
			cancelTempBlink();
			adjusting = false;
			tempBlinkCount = 0;
			handler.sendEmptyMessage(msgResetPanel);
			autoButton.setBackgroundResource(R.drawable.ic_auto_off);
			if (zone == 1) {
				writeData(new BytesCommand(0x309, new byte[] {1, (byte) zone1Setting}));
			} else {
				writeData(new BytesCommand(0x309, new byte[] {0, (byte) zone0Setting}));
			}
			break;
		// Opens the support request page with a view intent.
		case R.id.help_button:
			intent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://helpdesk.example/hc/en-us/requests/new?ticket_form_id=360001644591"));
			startActivity(intent);
			break;
		case R.id.disconnect_button:
        	Context context = getContext();
        	String text = getString(R.string.start_scan_tip);
        	String message = getString(R.string.btn_yes);
        	String confirm = getString(R.string.no);
			// On confirm, the link is closed, a scan is requested by broadcast, the device is
			// removed by serial from the store, the helper and the database, and the device list
			// is shown.
			final ConfirmDialog dialog = new ConfirmDialog(context, text, message, confirm);
			dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
				@Override
				public void onConfirm() {
					closeGatt();
					Context ctx = SeatHeaterFragment.this.getContext();
					if (ctx != null) {
						ctx.sendBroadcast(new Intent("start.scan.device.broadcast"));
					}
					dialog.dismiss();
					if (device != null) {
						deviceStore.deleteByAddress(device.getSerial());
						DeviceHelper.removeDevice(device.getSerial());
						DeviceDatabase.getInstance().removeDevice(device);
					}
					navigator.navigate("tag.tab.device.list.view", 0, false);
				}

				@Override
				public void onCancel() {
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		case R.id.edit_name:
			nameEdit.setCursorVisible(true);
			break;
		case R.id.info_button:
			// Returns to the control panel only when a device is set. menu_button does the
			// opposite switch.
			if (device != null) {
				settingsPanel.setVisibility(View.GONE);
				mainPanel.setVisibility(View.VISIBLE);
				panelTitleText.setText(R.string.control_title);
			}
			break;
		case R.id.level_down_button:
			hideAllViews();
			digitsView.setVisibility(View.VISIBLE);
			// The level is sent even when already at the bound: from 1 a tap gives 0, clamped back
			// to 1, and 1 is sent again.
			if (--seatLevel < 1) {
				seatLevel = 1;
			}
			digitsView.setOnlyShowNumber(true);
			digitsView.setNumber(seatLevel);
			cancelPendingTimers();
			busy = false;
			waitingResponse = false;
			seatModeCycling = false;
			pendingCommand = false;
			writeData(new ByteCommand(0x307, (byte) seatLevel));
			scheduleRefresh(false);
			cancelTempBlink();
			cancelLevelBlink();
			adjusting = false;
			break;
		case R.id.level_up_button:
			hideAllViews();
			digitsView.setVisibility(View.VISIBLE);
			seatLevel++;
			if (seatLevel > 3) {
				seatLevel = 3;
			}
			digitsView.setOnlyShowNumber(true);
			digitsView.setNumber(seatLevel);
			busy = false;
			cancelPendingTimers();
			writeData(new ByteCommand(0x307, (byte) seatLevel));
			scheduleRefresh(false);
			cancelTempBlink();
			cancelLevelBlink();
			adjusting = false;
			break;
		case R.id.menu_button:
			settingsPanel.setVisibility(View.VISIBLE);
			mainPanel.setVisibility(View.GONE);
			panelTitleText.setText(R.string.rename_title);
			break;
		// The UI changes before the device answers. The 0x8304 response then sets on or off again
		// from its own byte.
		case R.id.power_button:
			if (!connected) {
				setOnState();
				writeData(new ByteCommand(0x304, (byte) 1));
			} else {
				setOffState();
				// Powering off also resets the local seat level, heat level and mode to their
				// defaults.
				seatLevel = 1;
				heatLevel = 0;
				seatMode = 0;
				writeData(new ByteCommand(0x304, (byte) 0));
			}
			cancelTempBlink();
			cancelLevelBlink();
			adjusting = false;
			refreshTextColor();
			break;
		case R.id.save_button:
			saveDeviceName();
			break;
		case R.id.seat_mode_button:
			cancelTempBlink();
			cancelLevelBlink();
			adjusting = false;
			if (messageTimer != null)
				messageTimer.cancel();
			busy = false;
			waitingResponse = false;
			pendingCommand = false;
			hideAllViews();
			seatModeIcon.setVisibility(View.VISIBLE);
			// The first tap only shows and resends the current mode and starts cycling. Later
			// taps, before the 3 s refresh or another reset clears seatModeCycling, step 0 → 1 → 2
			// → 0. Example: mode 1 sends 1, then 2, then 0.
			if (seatModeCycling) {
				if (seatMode == 0) {
					seatModeIcon.setImageResource(R.drawable.ic_seat_mode_1);
					seatMode = 1;
				} else if (seatMode == 1) {
					seatModeIcon.setImageResource(R.drawable.ic_seat_mode_2);
					seatMode = 2;
				} else if (seatMode == 2) {
					seatModeIcon.setImageResource(R.drawable.ic_seat_mode_0);
					seatMode = 0;
				}
			} else {
				seatModeCycling = true;
				if (seatMode == 0) {
					seatModeIcon.setImageResource(R.drawable.ic_seat_mode_0);
					seatMode = 0;
				} else if (seatMode == 1) {
					seatModeIcon.setImageResource(R.drawable.ic_seat_mode_1);
					seatMode = 1;
				} else if (seatMode == 2) {
					seatModeIcon.setImageResource(R.drawable.ic_seat_mode_2);
					seatMode = 2;
				}
			}
			writeData(new SeatModeCommand(0x308, seatMode));
			scheduleRefresh(false);
			break;
		case R.id.temp_down_button:
			cancelLevelBlink();
			hideAllViews();
			cancelPendingTimers();
			temperatureView.setVisibility(View.VISIBLE);
			autoButton.setBackgroundResource(R.drawable.ic_auto_on);
			startTempBlink();
			// The first tap while not adjusting only shows and resends the current setting. Later
			// taps within the blink window change it by one. adjusting ends when the blink
			// finishes, about 5 s after the last tap.
			if (adjusting) {
				if (zone == 1) {
					zone1Setting--;
					// Example: in zone 1 at 60, a tap gives 59, clamped to 60, and 60 is sent with
					// first byte 3.
					if (zone1Setting < minTempF) {
						zone1Setting = minTempF;
					}
					// Each change also rewrites the other zone's setting by conversion, so both
					// scales track the same target.
					zone0Setting = fahrenheitToCelsius(zone1Setting);
					temperatureView.setNumber(zone1Setting);
					writeData(new BytesCommand(0x309, new byte[] {3, (byte) zone1Setting}));
				} else {
					zone0Setting--;
					if (zone0Setting < minTempC) {
						zone0Setting = minTempC;
					}
					zone1Setting = celsiusToFahrenheit(zone0Setting);
					temperatureView.setNumber(zone0Setting);
					writeData(new BytesCommand(0x309, new byte[] {2, (byte) zone0Setting}));
				}
			} else {
				adjusting = true;
				if (zone == 1) {
					zone0Setting = fahrenheitToCelsius(zone1Setting);
					temperatureView.setNumber(zone1Setting);
					writeData(new BytesCommand(0x309, new byte[] {3, (byte) zone1Setting}));
				} else {
					zone1Setting = celsiusToFahrenheit(zone0Setting);
					temperatureView.setNumber(zone0Setting);
					writeData(new BytesCommand(0x309, new byte[] {2, (byte) zone0Setting}));
				}
			}
			break;
		case R.id.temp_up_button:
			cancelLevelBlink();
			hideAllViews();
			temperatureView.setVisibility(View.VISIBLE);
			autoButton.setBackgroundResource(R.drawable.ic_auto_on);
			cancelPendingTimers();
			startTempBlink();
			if (adjusting) {
				if (zone == 1) {
					zone1Setting++;
					if (zone1Setting > maxTempF) {
						zone1Setting = maxTempF;
					}
					zone0Setting = fahrenheitToCelsius(zone1Setting);
					temperatureView.setNumber(zone1Setting);
					writeData(new BytesCommand(0x309, new byte[] {3, (byte) zone1Setting}));
				} else {
					zone0Setting++;
					// Example: in zone 0 at 26, a tap gives 27, clamped to 26, and 26 is sent with
					// first byte 2.
					if (zone0Setting > maxTempC) {
						zone0Setting = maxTempC;
					}
					zone1Setting = celsiusToFahrenheit(zone0Setting);
					temperatureView.setNumber(zone0Setting);
					writeData(new BytesCommand(0x309, new byte[] {2, (byte) zone0Setting}));
				}
			} else {
				updateZoneTemperature();
				// updateZoneTemperature cancels the blink, so it starts again here.
				startTempBlink();
				adjusting = true;
				if (zone == 1) {
					zone0Setting = fahrenheitToCelsius(zone1Setting);
					temperatureView.setNumber(zone1Setting);
					writeData(new BytesCommand(0x309, new byte[] {3, (byte) zone1Setting}));
				} else {
					zone1Setting = celsiusToFahrenheit(zone0Setting);
					temperatureView.setNumber(zone0Setting);
					writeData(new BytesCommand(0x309, new byte[] {2, (byte) zone0Setting}));
				}
			}
			break;
		case R.id.zone_button:
			// Makes the 0x8309 reply to this zone change, when its temperature is unchanged, show
			// the setting without scheduling the 3 s refresh.
			skipNextUpdate = true;
			if (zone == 1) {
				zone = 0;
				zoneButton.setBackgroundResource(R.drawable.ic_zone_c);
				writeData(new BytesCommand(0x30b, new byte[] {0}));
			} else {
				zone = 1;
				zoneButton.setBackgroundResource(R.drawable.ic_zone_f);
				writeData(new BytesCommand(0x30b, new byte[] {1}));
			}
			cancelLevelBlink();
			cancelTempBlink();
			break;
		case R.id.heat_button:
			cancelTempBlink();
			cancelLevelBlink();
			adjusting = false;
			hideAllViews();
			digitsView.setVisibility(View.VISIBLE);
			seatModeCycling = false;
			// Not heating, or a prior command still busy or awaiting a reply: step the heat level
			// and blink it. Otherwise query the remaining time with 0x7305; the flags let the
			// reply show the countdown, and scheduleRefresh(true) clears busy after 3 s. Example:
			// idle at level 3, a tap shows the time, and a second tap within 3 s sets level 4.
			if (!heating || waitingResponse || busy) {
				toggleHeat();
				startLevelBlink();
			} else {
				showRemainingTime();
				waitingResponse = true;
				pendingCommand = true;
				busy = true;
				writeData(new SyncCommand(0x7305));
				scheduleRefresh(true);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// deviceStore must be set before bindViews, and bindViews before any click or callback
		// reaches the views.
		dialogAnchor = inflater.inflate(R.layout.fragment_seat_heater, container, false);
		deviceStore = DeviceStore.getInstance(getContext());
		initHeader(dialogAnchor, R.string.control_title, -1);
		bindViews(dialogAnchor);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android 8 the receiver is registered with an explicit export flag. The same
			// receiver is unregistered in onDestroy.
			getActivity().registerReceiver(saveReceiver, new IntentFilter("save.location.msg.action"),Context.RECEIVER_EXPORTED);
		}else{
			getActivity().registerReceiver(saveReceiver, new IntentFilter("save.location.msg.action"));
		}
		return dialogAnchor;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters only while attached to an activity.
		if(getActivity() != null) {
			getActivity().unregisterReceiver(saveReceiver);
		}
		stopWatchdog();
		// The refresh and blink timers would otherwise keep posting to the destroyed views.
		cancelPendingTimers();
		cancelTempBlink();
		cancelLevelBlink();
	}

	/**
	 * Applies the view changes posted by the timer tasks and saveDeviceName. The show and hide
	 * cases flip tempVisible and levelVisible, which the blink tasks read to pick the next
	 * message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgHideLevel:
				temperatureView.setVisibility(View.GONE);
				// INVISIBLE keeps the digits' layout space during a blink, while the temperature
				// view is removed with GONE.
				digitsView.setVisibility(View.INVISIBLE);
				levelVisible = false;
				break;
			case msgHideTemperature:
				temperatureView.setVisibility(View.INVISIBLE);
				digitsView.setVisibility(View.GONE);
				tempVisible = false;
				break;
			case msgRefresh:
				ColorUtils.logDebug("SHOW_CURRENT_TEMPERATURE_MSG");
				hideAllViews();
				updateTemperatureView();
				break;
			case msgResetPanel:
				// The end of a blink returns to the temperature and starts the 3 s refresh.
				updateTemperatureView();
				scheduleRefresh(false);
				break;
			case msgShowLevel:
				temperatureView.setVisibility(View.GONE);
				digitsView.setVisibility(View.VISIBLE);
				levelVisible = true;
				break;
			case msgShowTemperature:
				temperatureView.setVisibility(View.VISIBLE);
				digitsView.setVisibility(View.GONE);
				tempVisible = true;
				break;
			case msgUpdateLevel:
				showLevel();
				break;
			case msgShowToast:
				toastText.setVisibility(View.VISIBLE);
				// The toast view hides itself 2000 ms later through msgHideToast.
				sendEmptyMessageDelayed(msgHideToast, 2000);
				break;
			case msgHideToast:
				toastText.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
}
