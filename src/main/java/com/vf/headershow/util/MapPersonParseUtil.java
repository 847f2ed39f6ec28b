/*
 * Builds random pairs of Person objects and flattens such pairs back into a list of distinct
 * people. parseRandomData drops one random person from an odd-sized list, shuffles the remaining
 * indexes, and puts each consecutive pair of the shuffled order into its own single-entry map.
 * parseMap walks those maps in order and collects keys and values. It skips any person whose
 * toString matches one already taken.
 */
package com.vf.headershow.util;

import android.util.Log;

import com.vf.headershow.model.Person;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapPersonParseUtil {
    private static final String TAG="MapPersonParseUtil";
    public static List<Map<Person,Person>> parseRandomData(List<Person> list){
        List<Map<Person,Person>> mapList=new ArrayList<>();
        // A null list, or one with fewer than 2 people, yields an empty result.
        if(list!=null&&list.size()>=2) {
            Log.i(TAG, "parseRandomData: size1===> "+list.size());
            if ((list.size() % 2) != 0) {
                // The removal changes the caller's own list. For example, 5 people lose one at a
                // random index, leaving 4 for 2 pairs.
                int index = (int) (Math.random() * list.size());
                list.remove(index);
            }
            int size = list.size();
            LinkedList<Integer> indexList = new LinkedList<>();
            // Random indexes are drawn and repeats discarded until every value from 0 to size-1
            // has appeared once, which gives a random permutation. For size 4 the order might be
            // [2, 0, 3, 1], pairing person 2 with 0 and person 3 with 1.
            while (indexList.size() < size) {
                int index = (int) (Math.random() * size);
                if (!indexList.contains(index)) {
                    indexList.addLast(index);
                }
            }
            Log.i(TAG, "parseRandomData: indexList====> "+indexList.toString());
            Log.i(TAG, "parseRandomData: size====> "+size);
            // size is even at this point, so i + 1 always stays in range.
            for (int i = 0; i < size; i += 2) {
                Map<Person, Person> map = new HashMap<>();
                map.put(list.get(indexList.get(i)), list.get(indexList.get(i + 1)));
                mapList.add(map);
            }
            Log.i(TAG, "parseRandomData: mapSize====> "+mapList.size());
        }
        return mapList;
    }

    public static List<Person> parseMap(List<Map<Person,Person>> mapList){
        List<Person> list=new ArrayList<>();
        LinkedList<String> checkUtil=new LinkedList<>();
        Log.i(TAG, "parseMap: list ====>1  "+mapList.size());
        for (int i=0;i<mapList.size();i++){
            Map<Person,Person> map=mapList.get(i);
            Set<Map.Entry<Person,Person>> set=map.entrySet();
            Iterator<Map.Entry<Person,Person>> iterator=set.iterator();
            while (iterator.hasNext()){
                Person person1=iterator.next().getKey();
                // The value is fetched from the map with the key just read.
                Person person2=map.get(person1);
                // Duplicates are detected by toString text, so two people with the same text count
                // as one and only the first is kept; contains scans the linked list linearly.
                if(person1!=null&&!checkUtil.contains(person1.toString())) {
                    list.add(person1);
                    checkUtil.addLast(person1.toString());
                }
                if(person2!=null&&!checkUtil.contains(person2.toString())) {
                    list.add(person2);
                    checkUtil.addLast(person2.toString());
                }
            }
        }
        Log.i(TAG, "parseMap: list===>2 "+list.size());
        return list;
    }

}
