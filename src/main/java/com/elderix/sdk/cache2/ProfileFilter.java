/*
 * Static checks that decide whether an ad profile may be served at a given time and to a given
 * target id. shouldSkip chains the negative checks (disabled, cooldown, impression cap, low
 * engagement, pacing block, targeting) and stops at the first one that matches. isReadyToShow is
 * the positive gate for a valid profile in the READY state. isInTimeWindow, hasAllTags and
 * priorityOf cover scheduling hours, keyword groups and ranking by kind.
 */
package com.elderix.sdk.cache2;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import com.elderix.sdk.model.AdData;

public class ProfileFilter {
   private static boolean isValid(AdData profile) {
      return profile != null && profile.isValid();
   }

   /**
    * With last shown at 1000 ms, now at 4000 ms and an interval of 5000 ms, the gap is 3000, so
    * the ad is still in cooldown.
    */
   private static boolean isInCooldown(AdData adData, long timeInMillis, long frequencyIntervalInMs) {
      return timeInMillis - adData.getLastShownTime() < frequencyIntervalInMs;
   }

   private static boolean isCapReached(AdData adData) {
      int cap = adData.getImpressionCap();
      // A cap of -1 means unlimited; with a cap of 3, three impressions already reach it.
      return cap != -1 && adData.getImpressionCount() >= cap;
   }

   private static boolean isUnderPerformer(AdData adData) {
      int t = adData.getEngagementCount();
      double c = adData.getPacing().getMinRatio();
      // Both counts get +1, so a fresh ad scores 1 and zero impressions never divide by zero. For
      // example, 0 engagements over 9 impressions gives 0.1, which is under a minimum of 0.2.
      return (double)(t + 1) / (double)(adData.getImpressionCount() + 1) < c;
   }

   private static boolean isBlockedAt(AdData adData, long currentTime) {
      return adData.getPacing() != null?adData.getPacing().isBlocked(currentTime):false;
   }

   public static boolean shouldSkip(AdData adData, long currentTime, long frequencyIntervalInMs, int targetId) {
      // The checks short-circuit left to right, so the targeting check runs only if every earlier
      // check passes.
      return adData.isDisabled() || isInCooldown(adData, currentTime, frequencyIntervalInMs) || isCapReached(adData) || isUnderPerformer(adData) || isBlockedAt(adData, currentTime) || !isTargetedAt(adData, targetId);
   }

   public static boolean isInTimeWindow(AdData adData, long timeInMillis) {
      if(!isValid(adData)) {
         return false;
      } else {
         int hour;
         if(!adData.getSchedule().isLocalTime()) {
            // GMT hour shifted by the schedule's offset, wrapped into 0..23
            hour = adData.getSchedule().getTimezoneOffset();
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            calendar.setTimeInMillis(timeInMillis);
            // The hour of day is 0..23. With offset -5 at 03 GMT the sum is -2, which wraps to 22.
            // With offset +9 at 20 GMT the sum is 29, which wraps to 5.
            hour += calendar.get(11);
            if(hour < 0) {
               hour += 24;
            } else if(hour >= 24) {
               hour -= 24;
            }
         } else {
            hour = (new Date(timeInMillis)).getHours();
         }

         if(adData.isActiveHour(hour)) {
            // The start time is inclusive and the end time exclusive.
            return adData.getStartTime() <= timeInMillis && adData.getEndTime() > timeInMillis;
         } else {
            return false;
         }
      }
   }

   public static boolean isTargetedAt(AdData adData, int targetId) {
      if(!isValid(adData)) {
         return false;
      } else {
         Set targetInclude = adData.getSchedule().getIncludedTargets();
         Set targetExclude = adData.getSchedule().getExcludedTargets();
         // An include set takes precedence and the exclude set is ignored when it exists; with
         // neither set, every target id matches.
         if(targetInclude != null) {
            return targetInclude.contains(Integer.valueOf(targetId));
         } else if(targetExclude != null) {
            return !targetExclude.contains(Integer.valueOf(targetId));
         } else {
            return true;
         }
      }
   }

   public static boolean isReadyToShow(AdData profile, int targetId) {
      return !isValid(profile)?false:profile.getState() == AdData.State.READY && !profile.isDisabled() && !isCapReached(profile) && !isUnderPerformer(profile) && isTargetedAt(profile, targetId);
   }

   public static boolean hasAllTags(AdData adData, List<String> tags) {
      AdData.Keywords.Group[] sets = adData.getKeywords().getGroups();
      // A profile with no keyword groups matches any tag list.
      if(sets.length == 0) {
         return true;
      } else {
         for(int i = 0; i < sets.length; ++i) {
            // Groups are alternatives: the tags within one group must all be present, but one
            // fully matched group is enough.
            if(tags.containsAll(sets[i].getTags())) {
               return true;
            }
         }

         return false;
      }
   }

   public static int priorityOf(AdData.Kind adType) {
      // CLASS1_CPM and CPC share 12, and any kind not listed gets 0.
      switch(adType) {
      case CPD:
         return 15;
      case CPH:
         return 14;
      case SPONSOR:
         return 13;
      case CLASS1_CPM:
      case CPC:
         return 12;
      case CUSTOM:
         return 10;
      case CLASS2_CPM:
         return 2;
      case HOUSE_AD:
         return 1;
      default:
         return 0;
      }
   }
}
