/*
 * Loads a list of satellite networks and, per network, a list of channels from HTTP endpoints that
 * return XML, and tracks which channels the user has checked or marked as favourite.
 * getSateliteList must run first, because it rebuilds three parallel lists (network names, channel
 * lists, loaded flags) that share one index per network. getChannelList fills one slot of those
 * lists on demand and caches it. Checked channels move from the per-network lists into the
 * favourites list, and removeChanFromFavor moves a channel back to the list of the network whose
 * name matches.
 */
package com.milatia.core.controller;

import android.content.Context;
import android.util.Log;

import com.welderia.parser.R;
import com.welderia.supertvcommunicator.VSChannelFromTV;
import com.welderia.supertvcommunicator.VSMessageParser;
import com.welderia.vsgracenoteparser.VSChannelFromSatellite;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

public class EditChannelController {

    private Context ctx;
    private ArrayList<String> activeSatelliteList;
    /**
     * Indexed in step with activeSatelliteList and isChannelListLoaded; all three grow together in
     * getSateliteList.
     */
    private ArrayList<ArrayList<VSChannelFromSatellite>> channelArrays;
    private ArrayList<VSChannelFromSatellite> favouriteArrayList;
    private ArrayList<VSChannelFromSatellite> checkedChannelList;
    private ArrayList<Boolean> isChannelListLoaded;

    public EditChannelController(Context ctx) {
        this.ctx = ctx;
        channelArrays = new ArrayList<>();
        activeSatelliteList = new ArrayList<>();
        favouriteArrayList = new ArrayList<>();
        checkedChannelList = new ArrayList<>();
        isChannelListLoaded = new ArrayList<>();
    }

    public ArrayList<VSChannelFromSatellite> getChannelList(String url, int index) {
        Log.d("XML", "getChannelList");
        // The index must be below the size set by the last getSateliteList call, or get throws. A
        // loaded flag of true returns the cached list with no request.
        if (isChannelListLoaded.get(index)) return channelArrays.get(index);
        else {
            HttpURLConnection urlConnection = null;
            BufferedReader in;
            StringBuilder sb;
            URL RequestUrl;
            StringReader xml;
            String xmlString;
            ArrayList<VSChannelFromSatellite> channelList = new ArrayList<>();
            // Stays false if any step throws, so the possibly partial list is stored but the next
            // call fetches again.
            boolean loaded = false;
            try {
                Log.d("XML", "before reading file. url = " + url);
                RequestUrl = new URL(url);
                Log.d("XML", "after reading file");
                urlConnection = (HttpURLConnection) RequestUrl.openConnection();
                Log.d("XML", "before openConnection");
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(true);
                urlConnection.setReadTimeout(10000);
                Log.d("XML", "before connect");
                urlConnection.connect();
                in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                Log.d("XML", "after BufferedReader");
                sb =  new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) sb.append(line + '\n');
                VSMessageParser parser = new VSMessageParser();
                xmlString = sb.toString();
                Log.d("XML", xmlString);
                // escape raw ampersands so the XML parser accepts the response
                String replacedXmlString = xmlString.replace("&", "&amp;");
                xml = new StringReader(replacedXmlString);
                ArrayList<VSChannelFromTV> readedChannelList = new ArrayList<>();

                readedChannelList = parser.getActiveChannelList(xml);
                for (int k = 0; k < readedChannelList.size(); k++) {
                    VSChannelFromTV channel = readedChannelList.get(k);
                    // The channel is added first and removed again if it matches a favourite, so
                    // channels already in favourites never reach the list.
                    VSChannelFromSatellite tempchannel = new VSChannelFromSatellite(channel);
                    channelList.add(tempchannel);
                    // channels already in the favourites are not listed again
                    for (VSChannelFromSatellite favouriteChannel : favouriteArrayList)
                        if (tempchannel.getName().equalsIgnoreCase(favouriteChannel.getName()))
                            if (tempchannel.getNetworkName().equalsIgnoreCase(favouriteChannel.getNetworkName())) {
                                channelList.remove(tempchannel);
                                break;
                            }
                }
                loaded = true;
            } catch(MalformedURLException e) {
                e.printStackTrace();
            }
            catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                Log.d("XML", "IOException");
                e.printStackTrace();
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) urlConnection.disconnect();
            }

            // set, not add, so the slot created by getSateliteList is replaced and the indexes of
            // the other networks stay the same.
            channelArrays.set(index, channelList);
            isChannelListLoaded.set(index, loaded);
            return channelList;
        }

    }

    public String getChannelListXmlTask() {
        return null;
    }

    public ArrayList<String> getSateliteList(String url) {
        // Clearing all three lists together keeps their indexes aligned and drops every cached
        // channel list, so each network is fetched again later.
        channelArrays.clear();
        activeSatelliteList.clear();
        isChannelListLoaded.clear();
        HttpURLConnection urlConnection = null;
        BufferedReader in;
        StringBuilder sb;
        URL RequestUrl;
        StringReader networkXml;
        String networksXmlString;
        try {
            RequestUrl= new URL(url);
            urlConnection = (HttpURLConnection) RequestUrl.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setReadTimeout(10000);
            urlConnection.connect();
            in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            sb =  new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) sb.append(line + '\n');
            VSNetworksMessageParser parser = new VSNetworksMessageParser();
            networksXmlString = sb.toString();
            String replacedXmlString = networksXmlString.replace("&", "&amp;");
            networkXml = new StringReader(replacedXmlString);
            ArrayList<String> tempNetworkList = new ArrayList<>();
            tempNetworkList = parser.getActiveNetworksList(networkXml);
            // A fresh list object is assigned, so a list returned by an earlier call stays empty
            // after the clear above.
            activeSatelliteList = new ArrayList<>();
            for (String tempNetwork : tempNetworkList)
                if (ctx.getResources().getString(R.string.demo_channels_country_specific).equalsIgnoreCase("demo-eu")) {
                    if (!tempNetwork.equalsIgnoreCase("demo-tr")) {
                        if (tempNetwork.equalsIgnoreCase("demo-eu")) {
                            activeSatelliteList.add(tempNetwork);
                            channelArrays.add(new ArrayList<VSChannelFromSatellite>());
                            isChannelListLoaded.add(false);
                        }
                    }
                } else {
                    activeSatelliteList.add(tempNetwork);
                    channelArrays.add(new ArrayList<VSChannelFromSatellite>());
                    isChannelListLoaded.add(false);
                }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(urlConnection!=null) urlConnection.disconnect();
        }
        // If an exception occurred, the networks collected before it are still returned.
        return activeSatelliteList;
    }

    public void setFavouriteArrayList(ArrayList<VSChannelFromSatellite> favouriteArrayList) {
        // Stores the caller's list itself, so later favourite changes made here are visible to the
        // caller and the reverse.
        this.favouriteArrayList = favouriteArrayList;
    }

    public ArrayList<VSChannelFromSatellite> getFavouriteArrayList() {
        return favouriteArrayList;
    }

    /**
     * The first index selects the network's channel list and the second the channel within it.
     * Checking the same channel twice adds it twice, and one uncheck removes only one entry.
     */
    public void setItemChecked(int arrayAdapterListIndex, int arrayIndex, boolean check) {
        VSChannelFromSatellite tempChannel = channelArrays.get(arrayAdapterListIndex).get(arrayIndex);
        tempChannel.setChecked(check);
        if(check) checkedChannelList.add(tempChannel);
        else checkedChannelList.remove(tempChannel);
    }

    public void setFavouriteChannels(boolean insertFirst) {
        for(VSChannelFromSatellite channel : checkedChannelList) {
            channel.setAddedFavorite(true);
            channel.setChecked(false);
            System.out.println("added checked channel " + channel.getName());
        }
        // insertFirst puts the checked channels ahead of the existing favourites in their checked
        // order; otherwise they are appended.
        if (insertFirst)
            favouriteArrayList.addAll(0, checkedChannelList);
        else
            favouriteArrayList.addAll(checkedChannelList);
        // Removes every flagged channel from every network list. After a removal, j is decremented
        // so the element that shifted into slot j is also tested: for [A*, B*, C], removing A
        // gives j = -1, then the loop increment makes j 0 and B is tested.
        for (int i = 0; i < channelArrays.size(); i++)
            for (int j = 0; j < channelArrays.get(i).size(); j++)
                if (channelArrays.get(i).get(j).isAddedFavorite()) {
                    channelArrays.get(i).remove(channelArrays.get(i).get(j));
                    j--;
                }
        // Cleared last, because the loops above depend on the flags set from this list.
        checkedChannelList.clear();
        System.out.println("channelArrays size: " + channelArrays.size());
    }

    public void removeChanFromFavor(VSChannelFromSatellite channel) {
        int a = -1;
        // Finds the last network whose name equals the channel's network name, ignoring case; a
        // stays -1 if none does.
        for(int i = 0; i < activeSatelliteList.size(); i++){
            String s=activeSatelliteList.get(i);
            if(channel.getNetworkName().equalsIgnoreCase(s)){
                a=i;
            }
        }
        favouriteArrayList.remove(channel);
        channel.setAddedFavorite(false);
        channel.setChecked(false);
        // The channel is removed from favourites and its flags reset even when no network matches;
        // it just isn't put back into any list.
        if (a == -1) return;
        if (channelArrays.size() != 0) {
            // Appended to the end of that network's list, not at its former position.
            channelArrays.get(a).add(channel);
        }
    }

    public ArrayList<VSChannelFromSatellite> getCheckedChannelList() {
        return checkedChannelList;
    }
}
