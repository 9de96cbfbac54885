/*
 * Android screen showing the logged-in user's devices in an expandable list: group 0 holds plain
 * devices and each named device list follows as its own group. refreshData rebuilds three parallel
 * structures: groupData and childData carry the adapter's text, and deviceGroups holds the Device
 * objects at the same positions, which getDeviceAt reads for clicks and binding. List and user
 * callbacks hand refreshTask to runOnUiThread, which rebuilds the data and then notifies the
 * observers the adapter keeps in dataObservers. Tapping an actionable device stores it in a static
 * field exposed by getDevice and opens EditDeviceDialog. Group header icons let the user pick a
 * named list as preferred.
 */
package com.telderen.osmc.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.telderen.osmc.LocalUser;
import com.telderen.osmc.LogToFile;
import com.telderen.osmc.dialogs.EditDeviceDialog;
import com.fennora.osmo.cc.UCEngine;
import com.fennora.osmo.restservice.servlet.RestUser;
import com.jalnoren.collections.RespondingArrayList;
import com.jalnoren.osmc.webservice.user.Device;
import com.jalnoren.osmc.webservice.user.NamedDeviceList;
import com.torrovo.osmo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class EditDevicesActivity extends FixedExpandableListActivity
                                 implements RespondingArrayList.Listener, LocalUser.Listener
{
  public static final String LOG_TAG = "EditDeviceActivity";

  /**
   * Result codes; onActivityResult compares resultCode against DELETE.
   */
  public static final int EDIT     = 1;
  public static final int DELETE   = 2;
  public static final int PREFER   = 3;

  private Resources resources;
  private LocalUser localUser;
  /**
   * Set from localUser on every refreshData; selectPreferredList iterates it, so it needs at least
   * one refresh first.
   */
  private RespondingArrayList deviceList = null;
  /**
   * Static, so getDevice can return it without an activity reference; each child click overwrites
   * it, possibly with null.
   */
  private static Device selectedDevice;
  /**
   * Name of the named list chosen through a header icon here; getGroupView marks a header
   * preferred when its text equals this, and bindChildView clears it when it binds a preferred
   * device.
   */
  private String preferredListName     = "";

  /**
   * groupData and childData are the same list objects given to the adapter in onCreate, so
   * refreshData clears and refills them rather than replacing them.
   */
  private ArrayList<HashMap<String, String>> groupData          = new ArrayList<> ();
  private ArrayList<ArrayList<HashMap<String, String>>> childData  = new ArrayList<> ();
  /**
   * Same shape as childData but holding Device objects under "GROUPNAME", so index [group][child]
   * in both refers to the same row.
   */
  private ArrayList<ArrayList<HashMap<String, Device>>> deviceGroups;

  /**
   * The adapter's observers are kept here instead of in the base adapter, so notifyDataObservers
   * is how the list view learns of changes; access is synchronized on this list.
   */
  private final ArrayList<DataSetObserver> dataObservers = new ArrayList<>();


  //--------------------------------------------------------------------------------------------------------------------

  public static Device getDevice()
  {
    return selectedDevice;
  }

  //--------------------------------------------------------------------------------------------------------------------

  private Device getDeviceAt(int pGroupPosition, int pChildPosition)
  {
    // Each failed check logs and falls through to return null, covering a missing structure, a
    // position past the end, or a row without a device; callers must handle null. Only upper
    // bounds are checked.
    if (deviceGroups == null)
    {
      LogToFile.write(6, LOG_TAG, "Software Error: temp device list is not initialized");
    }
    else
    {
      if ((pGroupPosition >= deviceGroups.size()) || (deviceGroups.get(pGroupPosition) == null))
      {
        LogToFile.write(6, LOG_TAG, "Software Error: Accessing temp device list out of bounds: groupIndex=" +
                                    pGroupPosition + "(0-" + deviceGroups.size() + ")");
      }
      else
      {
        if (pChildPosition >= deviceGroups.get(pGroupPosition).size())
        {
          LogToFile.write(6, LOG_TAG, "Software Error: Accessing temp device list out of bounds: childIndex=" +
                                      pChildPosition + " (0-" + deviceGroups.get(pGroupPosition).size() +  ")");
        }
        else
        {
          // Row maps store the Device under the same "GROUPNAME" key that the text maps use.
          Device RetVal = deviceGroups.get(pGroupPosition).get(pChildPosition).get("GROUPNAME");

          if (RetVal == null)
          {
            LogToFile.write(6, LOG_TAG, "Software Error: Accessing temp device list with invalid key: GROUPNAME");
          }

          return RetVal;
        }
      }
    }


    return null;
  }

  //--------------------------------------------------------------------------------------------------------------------

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    // Only result code DELETE (set by EditDeviceDialog) triggers a rebuild here; other results
    // rely on the list callbacks.
    if (resultCode == DELETE)
    {
      refreshData();
    }
  }

  // --------------------------------------------------------------------------------------------------------------------

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
    finish();
  }

  // --------------------------------------------------------------------------------------------------------------------

  @Override
  public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
  {
    try
    {
      // The lookup result is stored before the null check, so a failed lookup leaves
      // selectedDevice null.
      selectedDevice = getDeviceAt(groupPosition, childPosition);

      if (selectedDevice == null) return true;

      // A device allowing none of delete, edit or prefer opens nothing, but the click is still
      // consumed by returning true.
      if (selectedDevice.isDeletable() || selectedDevice.isEditable() || selectedDevice.isPreferable())
      {
        // Request code 0; the dialog's result code comes back through onActivityResult.
        startActivityForResult(new Intent(getBaseContext(), EditDeviceDialog.class), 0);
      }
    }
    catch (Exception pEx)
    {
      pEx.printStackTrace();
      LogToFile.write(6, "EditDeviceActivity-onChildClick", pEx.getMessage() );
    }

    return true;
  }

  // --------------------------------------------------------------------------------------------------------------------

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setListId(R.id.deviceListId);

    setTitle(R.string.SelectDevice);

    // Without a logged-in user the activity finishes before localUser, resources or the adapter
    // are set, which is why onResume and onRestoreInstanceState check localUser for null.
    if (LocalUser.getLoggedInUser() == null)
    {
      Log.i(LOG_TAG, "User is not logged in finish() Activity");
      finish();
    }
    else
    {
      try
      {
        localUser = LocalUser.getLoggedInUser();
        // Registers for user-data changes, which post refreshTask through onUserDataChanged.
        localUser.setListener(this);

        LocalUser.setPreviousOperationError(false);
        LogToFile.write(4, LOG_TAG, "Creation started");
        setContentView(R.layout.device_exp_list_layout);
        LocalUser.setEditDialog(this);

        // Must be set before refreshData, which reads the "Devices" group title from it.
        resources = getResources();

        // Fills groupData and childData before the adapter is built on them and before
        // expandAllGroups counts the groups.
        refreshData();

        // Set up our adapter
        MyExpandableListAdapter Adapter = new MyExpandableListAdapter(EditDevicesActivity.this,
                                                                      groupData,
                                                                      R.layout.contactlist_group_layout,
                                                                      new String[]{ "GROUPNAME" },
                                                                      new int[]{ R.id.groupText, R.id.ivStatus, R.id.ivActivity},   // group layout
                                                                      childData,
                                                                      R.layout.device_list_item,
                                                                      new String[]{ "GROUPNAME"},
                                                                      new int[]{ R.id.displayName, R.id.ivStatus, R.id.ivActivity });  // child layout

        // Both "to" arrays list one text id followed by two image ids; bindChildView relies on
        // that order when it reads to[1] and to[2].
        setListAdapter( Adapter );
        // Expands only the groups present now; groups added by later refreshes are not expanded
        // here.
        Adapter.expandAllGroups();

        LogToFile.write(4, LOG_TAG, "Activity created successfully");
      }
      catch (Exception pEx)
      {
        pEx.printStackTrace();
        LogToFile.write(6, "EditDeviceActivity-onCreate", pEx.getMessage() );
      }
    }
  }

  //--------------------------------------------------------------------------------------------------------------------

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.devices_menu, menu);

    // Important - To check if this is blocked by permissions
    return hideAddDeviceIfDenied(menu);
  }


  // --------------------------------------------------------------------------------------------------------------------

  @Override
  public void onDataUpdated(RespondingArrayList pSender)
  {
    Log.d(LOG_TAG, "onDataUpdated");
    // Every list callback funnels into the same refreshTask, so any change triggers a full rebuild
    // rather than an incremental update; runOnUiThread runs it at once on the UI thread and posts
    // it otherwise.
    runOnUiThread(refreshTask);
  }

  // --------------------------------------------------------------------------------------------------------------------

  @Override
  public void onItemAdded(int i, Object pObject, RespondingArrayList pSender)
  {
    Log.d(LOG_TAG, "onItemAdded: " + i);
    // A full rebuild, even for a single added item.
    runOnUiThread(refreshTask);
  }

  // --------------------------------------------------------------------------------------------------------------------

  public void onItemModified(int i, Object pObject, RespondingArrayList pSender)
  {
    Log.d(LOG_TAG, "onItemModified: " + i);
    // A full rebuild, even for a single modified item.
    runOnUiThread(refreshTask);
  }

  // --------------------------------------------------------------------------------------------------------------------

  @Override
  public void onItemRemoved(int i, Object pObject, RespondingArrayList pSender)
  {
    Log.d(LOG_TAG, "onItemRemoved: " + i);
    // A full rebuild, even for a single removed item.
    runOnUiThread(refreshTask);
  }

  // --------------------------------------------------------------------------------------------------------------------

  @Override
  public boolean onOptionsItemSelected(MenuItem pItem)
  {
    //Note: Do not call super.onOptionsItemSelected
    switch (pItem.getItemId())
    {
      case R.id.newDevice: // If the New Device was selected
        Intent EditDeviceDialog = new Intent(this, EditDeviceDialog.class);
        // The boolean "newDevice" extra is what tells this launch apart from one started by a
        // child click.
        EditDeviceDialog.putExtra("newDevice", true);
        startActivityForResult(EditDeviceDialog, 0);
      break;

      case R.id.refresh:
        // Nothing is redrawn directly here; the screen changes only when a listener callback later
        // runs refreshTask.
        if (localUser != null) localUser.refreshDeviceList();
        break;
    }

    return false;
  }
//--------------------------------------------------------------------------------------------------------------------

  @Override
  protected void onRestoreInstanceState(Bundle pState)
  {
    // Restoring list state is skipped when onCreate finished early without a user, since no layout
    // or adapter was set then.
    if (localUser != null)
    {
      super.onRestoreInstanceState(pState);
    }
  }

  //--------------------------------------------------------------------------------------------------------------------

  @Override
  public void onResume()
  {
    super.onResume();

    try
    {
      LogToFile.write(4, LOG_TAG, "resume started");

      // localUser is assigned only in onCreate, so null here means onCreate found no logged-in
      // user.
      if (localUser == null)
      {
        LogToFile.write(5, LOG_TAG, "reference of local user lost");
        finish();
      }
      else
      {
        localUser.setListener(this);
        // Re-registering on every resume keeps this instance as the listener; reloading devices
        // happens only when autoRefresh allows it.
        if (localUser.autoRefresh()) localUser.refreshDeviceList();

        LogToFile.write(4, LOG_TAG, "resume succeeded");
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      LogToFile.write(6, "EditDeviceActivity-onResume", ex.getMessage() );
    }

  }

  //--------------------------------------------------------------------------------------------------------------------

  private boolean hideAddDeviceIfDenied(Menu pMenu)
  {
    // Important - To check if this is blocked by permissions
    if(localUser.isPID_DISABLE_DeviceListMgmt())
    {
      pMenu.findItem(R.id.newDevice).setVisible(false);
      LogToFile.write(4, LOG_TAG + "onCreateOptionsMenu", "Permission set - Add Device button Disabled");
    }
    // true is returned whether or not the add item was hidden, so the menu is always shown.
    return true;
  }

  // --------------------------------------------------------------------------------------------------------------------

  @Override
  public void onUserDataChanged()
  {
    LogToFile.write(4, LOG_TAG, "onUserDataChanged");
    // User-data changes take the same full-rebuild path as the list callbacks.
    runOnUiThread(refreshTask);
  }


  // --------------------------------------------------------------------------------------------------------------------
  private void notifyDataObservers()
  {
    synchronized (dataObservers)
    {
      // An exception from one observer stops the notification of the observers after it and is
      // dropped without logging.
      try
      {
        for (DataSetObserver Observer : dataObservers)
        {
          Observer.onChanged();
        }
      }
      catch (Exception pEx)
      {
      }
    }
  }

  // --------------------------------------------------------------------------------------------------------------------

  /**
   * Rebuilds the group and child data from the device lists.
   */
  public void refreshData()
  {
    // The whole rebuild is in one try; an exception leaves the structures partly rebuilt and is
    // only printed.
    try
    {
      ArrayList<HashMap<String, String>> DeviceData;
      ArrayList<HashMap<String, Device>> TempDeviceGroup;

      HashMap<String, String> groupNameMap = new HashMap<>();

      // Position of each (not named list) device in the REST device list, by device id
      List<net.norrilio.webclient.protobuf.user.Device> restDevices = (List) RestUser.getInstance().getLiveDevices().getValue();
      // Maps each REST device id to its index among the plain devices of the REST list. Named
      // device list entries are left out of the map and do not count toward the indexes.
      HashMap DeviceListView = new HashMap();
      // Example: a REST list [A, named list L, B] maps A to 0 and B to 1.
      if (restDevices != null && restDevices.size() > 0)
      {
        for (int i = 0; i < restDevices.size(); i++)
        {
          if (!"NAMED_DEVICE_LIST".equalsIgnoreCase(restDevices.get(i).getType()))
          {
            DeviceListView.put(restDevices.get(i).getId(), DeviceListView.size());
          }
        }
      }

      //Group Name:
      groupNameMap.put("GROUPNAME", resources.getString(R.string.Devices));

      // Plain devices and named lists both come from this one list; the REST list above is used
      // only for ordering.
      deviceList = localUser.getDeviceList();
      DeviceData = new ArrayList<> ();
      TempDeviceGroup = new ArrayList<> ();

      // Group 0 is always the fixed "Devices" header; each named list adds one header after it.
      groupData.clear();
      groupData.add(groupNameMap);
      childData.clear();
      // A new list rather than a clear, since only groupData and childData are held by the
      // adapter.
      deviceGroups = new ArrayList<>();

      Vector NamedDevListVector = new Vector();
      // Plain devices fill group 0 in deviceList order, and named lists are collected to become
      // groups 1 onward, so group indexes stay aligned across all three structures.
      for (int i=0; i<deviceList.getCount(); i++)
      {
        if (deviceList.elementAtIndex(i) instanceof Device)
        {
          Device TempDevice = (Device) deviceList.elementAtIndex(i);

          if (TempDevice == null || TempDevice.getType() == 4) //Do Not show the devices with type = 4
          continue; //Early Exit ...

          HashMap<String, Device> deviceNameMap = new HashMap<>();
          deviceNameMap.put("GROUPNAME", TempDevice);
          HashMap<String, String> deviceName = new HashMap<>();
          deviceName.put("GROUPNAME", TempDevice.getDisplayName());
          DeviceData.add(deviceName);
          TempDeviceGroup.add(deviceNameMap);
        }
        else if (deviceList.elementAtIndex(i) instanceof NamedDeviceList)
        {
          NamedDevListVector.add((NamedDeviceList)deviceList.elementAtIndex(i));
        }
      }
      // Group 0 is added even when empty, so named lists always start at group position 1.
      deviceGroups.add(TempDeviceGroup);
      childData.add(DeviceData);

      for (Object NamedDevListObj : NamedDevListVector)
      {
        NamedDeviceList namedDevList = (NamedDeviceList)NamedDevListObj;

        if (namedDevList != null)
        {
          TempDeviceGroup = new ArrayList<>();
          DeviceData = new ArrayList<>();
          String DeviceListName = namedDevList.getDisplayName();

          HashMap<String, String> groupNameMap2 = new HashMap<>();
          groupNameMap2.put("GROUPNAME", DeviceListName);
          groupData.add(groupNameMap2);

          // A named list contributes one row per device in its own order; only group 0 is sorted
          // later.
          if (namedDevList.getDevices() != null)
          {
            for (Object DeviceEntryObj : namedDevList.getDevices())
            {
              Device deviceEntry = (Device)DeviceEntryObj;

              HashMap<String, String> deviceName = new HashMap<>();
              deviceName.put("GROUPNAME", deviceEntry.getDisplayName());
              HashMap<String, Device> deviceNameMap = new HashMap<>();
              deviceNameMap.put("GROUPNAME", deviceEntry);
              TempDeviceGroup.add(deviceNameMap);
              DeviceData.add(deviceName);
            }
            childData.add(DeviceData);
            deviceGroups.add(TempDeviceGroup);
          }
          else
          {
            // Placeholder entry with id "-1" marks an empty named device list
            HashMap<String, String> deviceName = new HashMap<>();
            HashMap<String, Device> deviceNameMap = new HashMap<>();
            deviceName.put("GROUPNAME", "");
            TempDeviceGroup.add(deviceNameMap);
            // The placeholder row has empty text; bindChildView and isChildSelectable recognise it
            // by the id "-1", show the empty-list message and make it unselectable.
            Device d = new Device();
            d.setId("-1");
            deviceNameMap.put("GROUPNAME", d);
            DeviceData.add(deviceName);
            childData.add(DeviceData);
            deviceGroups.add(TempDeviceGroup);
          }
        }
      }
      // Sort the first group into the order of the REST device list
      if (DeviceListView.size() > 0)
      {
        ArrayList <HashMap<String, String>> SortedDeviceData = new ArrayList<>();
        ArrayList<HashMap<String, Device>> SortedTempDeviceGroup = new ArrayList<>();

        // One empty slot is pre-filled per mapped id, so set(index, ...) can address every
        // position. Slots no device fills are removed afterwards.
        for (int i = 0; i < DeviceListView.size(); i++)
        {
          HashMap<String, Device> deviceNameMap = null;
          SortedTempDeviceGroup.add(deviceNameMap);
          HashMap<String, String> deviceName = null;
          SortedDeviceData.add(deviceName);
        }

        // Example: group 0 holding B then A, with A mapped to 0 and B to 1, becomes [A, B]. A
        // device with a null id, or an id absent from the REST map, fills no slot and is dropped
        // from group 0.
        for (int j=0; j<deviceGroups.get(0).size(); j++)
        {
          Device NodeDevice = deviceGroups.get(0).get(j).get("GROUPNAME");

          if(NodeDevice.getId() == null)
            continue;

          if (DeviceListView.get(NodeDevice.getId()) != null)
          {
            int index = (Integer)DeviceListView.get(NodeDevice.getId());
            SortedTempDeviceGroup.set(index, deviceGroups.get(0).get(j));
            // A fresh single-entry map with the same display text is stored at the same index,
            // keeping text and device rows aligned.
            SortedDeviceData.set(index, new HashMap<>(Collections.singletonMap("GROUPNAME",childData.get(0).get(j).get("GROUPNAME"))));
          }
        }
        // Drops every unfilled slot, so group 0 ends up holding only the devices that matched the
        // REST map.
        SortedTempDeviceGroup.removeAll(Collections.singleton(null));
        SortedDeviceData.removeAll(Collections.singleton(null));
        // Group 0 is replaced in both structures together so their positions stay aligned.
        deviceGroups.set(0, SortedTempDeviceGroup);
        childData.set(0, SortedDeviceData);
        Log.d(LOG_TAG, "Magic happened in refreshData" );
      }

    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }


  // --------------------------------------------------------------------------------------------------------------------

  /**
   * A simple Expandable List Adapter for mapping devices.
   */
  public class MyExpandableListAdapter extends SimpleExpandableListAdapter
  {
    /**
     * Kept because getChildView binds children itself instead of using the base class binding;
     * childItems is the activity's childData list.
     */
    private final String [] childFrom;
    private final List<? extends List<? extends Map<String, ?>>> childItems;
    private final int [] childTo;

    public MyExpandableListAdapter(Context context,
                                   List<? extends Map<String, ?>> groupData,
                                   int groupLayout,
                                   String [] groupFrom,
                                   int [] groupTo,
                                   List<? extends List<? extends Map<String, ?>>> childData,
                                   int childLayout, String[] childFrom, int[] childTo)
    {
      super(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);
      childItems = childData;
      this.childFrom = childFrom;
      this.childTo = childTo;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
      View retVal;
      // Reuses a recycled row when one is given, otherwise inflates a new one through the base
      // class.
      if (convertView == null)
      {
        retVal  = newChildView(isLastChild, parent);
      }
      else
      {
        retVal = convertView;
      }
      try
      {
        // Binding exceptions are logged, and the view is returned anyway.
        bindChildView(retVal, childItems.get(groupPosition).get(childPosition), childFrom, childTo, groupPosition, childPosition);
      }
      catch (Exception pEx)
      {
        pEx.printStackTrace();
        LogToFile.write(6, "EditDeviceActivity-getChildView", pEx.getMessage() );
      }

      return retVal;
    }


    // --------------------------------------------------------------------------------------------------------------------


    /**
     * Expands all groups
     */
    void expandAllGroups()
    {
      ExpandableListView ExpList = getExpandableListView();

      // Counts the activity's groupData, the same list this adapter displays.
      for (int i=0; i< groupData.size(); i++)
      {
        ExpList.expandGroup(i);
      }
    }

    @Override
    public View getGroupView(int pGroupPosition, boolean isExpanded, View pConvertView, ViewGroup pParent)
    {
      // The base class fills the header text from groupData; the icon handling below builds on
      // that view.
      View RetVal = super.getGroupView(pGroupPosition, isExpanded, pConvertView, pParent);

      // Before any data has been built, the plain base header is returned unchanged.
      if ((deviceGroups == null) || (deviceGroups.size() <= 0)) return RetVal;

      ImageView iv = (ImageView)RetVal.findViewById(R.id.ImageView01);
      if (iv != null)
      {
        iv.setImageResource(R.drawable.empty);
      }


      // The engine's preferred named list, if any, is one of two sources for marking a header
      // preferred.
      NamedDeviceList PreferredDeviceList = UCEngine.instance(EditDevicesActivity.this).getPreferredDeviceList();

      boolean PreferredDevListFound = (PreferredDeviceList != null);

      ImageView ivPreferedDeviceList = (ImageView)RetVal.findViewById(R.id.ImageViewPreferedDeviceList);
      TextView groupViewText = (TextView)RetVal.findViewById(R.id.groupText);

      // Group 0 holds plain devices and never shows the preferred-list icon.
      if (pGroupPosition > 0)
      {
        String Text = groupViewText.getText().toString();

        //if user selected this device list as preferred
        if ((PreferredDevListFound && PreferredDeviceList.getName().equals(Text))||(preferredListName.equals(Text)))
        {
          // The preferred list gets the key icon and no click action, so choosing it again does
          // nothing.
          ivPreferedDeviceList.setImageResource(R.drawable.ic_bullet_key_permission);
          ivPreferedDeviceList.setOnClickListener(null);
        }
        else
        {
          ivPreferedDeviceList.setImageResource(R.drawable.ic_check_box_outline);
          // Clicking changes the icon at once, then records the choice by this header's text.
          ivPreferedDeviceList.setOnClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View v)
            {
              ((ImageView)v).setImageResource(R.drawable.ic_bullet_key_permission);
              selectPreferredFromActivity(EditDevicesActivity.this, Text);
            }
          });
        }
        // The icon is shown for every named-list header, preferred or not.
        ivPreferedDeviceList.setVisibility(View.VISIBLE);
      }
      else ivPreferedDeviceList.setVisibility(View.GONE);

      return RetVal;
    }


    // --------------------------------------------------------------------------------------------------------------------


    /**
     * Binds the device data to a child view
     */
    private void bindChildView(View v, Map<String, ?> data, String[] from, int[] to, int groupPosition, int childPosition)
    {
      // The last two ids are image views, the ones before are text views
      int matchCount = to.length - 2;

      try
      {
        // The Device comes from deviceGroups by position, since the data map carries only text; a
        // null result fails at getId and ends in the catch.
        Device deviceItem = EditDevicesActivity.getDeviceFromActivity(EditDevicesActivity.this, groupPosition, childPosition);
        // The "-1" id marks the placeholder row that refreshData adds for a named list without
        // devices.
        boolean emptyList = deviceItem.getId().contentEquals("-1");

        // With the three-entry "to" arrays, matchCount is 1, so only to[0] receives text.
        for (int i = 0; i < matchCount; i++)
        {
          TextView text = (TextView)v.findViewById(to[i]);
          if (text != null)
          {
            if (!emptyList)
            {
              text.setText(deviceItem.getDisplayName());
              text.setTextColor(Color.parseColor("#aaaaaa"));
            }
            else
            {
              text.setText(R.string.empty_device_list);
              text.setTextColor(Color.RED);
            }
          }

        }

        // to[1] shows the device's type icon, or a blank image for the placeholder.
        ImageView iv = (ImageView)v.findViewById(to[1]);
        if (iv != null)
        {
          if (emptyList)
          {
            iv.setImageResource(R.drawable.empty);
          }
          else
          {
            iv.setImageResource(deviceItem.getTypeIcon());
          }
        }

        // to[2] shows the key icon only for a preferred, real device.
        iv = (ImageView)v.findViewById(to[2]);
        if (iv != null)
        {
          iv.setImageResource(R.drawable.ic_bullet_key_permission);

          if (deviceItem.isPreferred() && !emptyList)
          {
            iv.setVisibility(View.VISIBLE);
            // Binding any preferred device clears the name chosen through a header, so later
            // header views rely on the engine's preferred list alone.
            preferredListName = "";
          }
          else iv.setVisibility(View.GONE);
        }
      }
      catch (Exception pEx)
      {
        pEx.printStackTrace();
        LogToFile.write(6, "EditDevicesActivity-bindView", pEx.getMessage() );
      }
    }

    // --------------------------------------------------------------------------------------------------------------------

    @Override
    public boolean isChildSelectable(int pGroupPosition, int pChildPosition)
    {
      Device UserItem = EditDevicesActivity.getDeviceFromActivity(EditDevicesActivity.this, pGroupPosition, pChildPosition);
      // Null rows and the "-1" placeholder row cannot be selected.
      return (UserItem != null) ? !(UserItem.getId().contentEquals("-1")) : false;
    }

    // --------------------------------------------------------------------------------------------------------------------

    @Override
    public void registerDataSetObserver(DataSetObserver pObserver)
    {
      synchronized (dataObservers)
      {
        // Stored in the activity's list rather than the base adapter, so notifyDataObservers
        // reaches these observers.
        dataObservers.add(pObserver);
      }
    }

    // --------------------------------------------------------------------------------------------------------------------

    @Override
    public void unregisterDataSetObserver(DataSetObserver pObserver)
    {
      synchronized (dataObservers)
      {
        dataObservers.remove(pObserver);
      }
    }
  }

  // --------------------------------------------------------------------------------------------------------------------

  static Device getDeviceFromActivity(EditDevicesActivity pAct, int pGroupPosition, int pChildPosition)
  {
    // Static entry point the inner adapter uses to reach the activity's private lookup.
    return pAct.getDeviceAt(pGroupPosition, pChildPosition);
  }

  // --------------------------------------------------------------------------------------------------------------------

  static void selectPreferredFromActivity(EditDevicesActivity pAct, String pDevListName)
  {
    pAct.selectPreferredList(pDevListName);
  }

  // --------------------------------------------------------------------------------------------------------------------

  private void selectPreferredList(String pDevListName)
  {
    // Sets the preferred named list wherever the name matches getName, so with duplicate names the
    // last match wins; every plain device in the list has its preferred flag cleared.
    for (int i = 0; i < deviceList.getCount(); i++)
    {
      if (deviceList.elementAtIndex(i) instanceof NamedDeviceList)
      {
        NamedDeviceList NamedDevList = (NamedDeviceList)deviceList.elementAtIndex(i);

        if (pDevListName.equals(NamedDevList.getName()))
        {
          preferredListName = pDevListName;
          LocalUser.getLoggedInUser().setPreferredNamedDeviceList(NamedDevList);
        }
      }
      else if (deviceList.elementAtIndex(i) instanceof Device)
        ((Device)deviceList.elementAtIndex(i)).setPreferred(false);
    }

    // Only the observers are notified; the data is not rebuilt, and headers redraw using
    // preferredListName.
    notifyListChanged();
  }

  // --------------------------------------------------------------------------------------------------------------------

  static void notifyFromActivity(EditDevicesActivity pAct)
  {
    // Static entry point for notifying the observers of a given activity.
    pAct.notifyListChanged();
  }

  // --------------------------------------------------------------------------------------------------------------------

  private void notifyListChanged()
  {
    notifyDataObservers();
  }

  // --------------------------------------------------------------------------------------------------------------------

  private final Runnable refreshTask = new Runnable()
  {
    // Executed on the UI thread: rebuilds the data and notifies the observers

    @Override
    public void run()
    {
      // The rebuild must come before the notification, or observers would redraw from the old
      // rows.
      refreshData();
      notifyListChanged();
    }
  };
  // --------------------------------------------------------------------------------------------------------------------

};
