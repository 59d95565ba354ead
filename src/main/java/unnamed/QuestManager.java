package unnamed;

import game.Counter;

public final class QuestManager {
   private static Quest[] quests;
   private int mainNotAccepted = 0;
   public int mainInProgress = 0;
   public int mainSubmitted = 0;
   public int mainCompleted = 0;
   public static Quest[] mainQuests;
   private int sideNotAccepted = 0;
   public int sideInProgress = 0;
   public int sideSubmitted = 0;
   public int sideCompleted = 0;
   public static Quest[] sideQuests;

   public QuestManager() {
      this.initQuests();
   }

   private void initQuests() {
      if(QuestTable.rewards == null) {
         Counter.reset();
      } else {
         int i;
         quests = new Quest[QuestTable.rewards.length - 1];
         // row 0 is unused; the quest list ends at the first empty row
         for(i = 1; i < QuestTable.rewards.length; ++i) {
            if(QuestTable.rewards[i] == null) {
               quests = new Quest[i - 1];
               break;
            }
         }

         short mainCount = 0;
         short sideCount = 0;

         for(i = 0; i < quests.length; ++i) {
            quests[i] = new Quest((short)(i + 1), QuestTable.rewards[i + 1].type, QuestTable.rewards[i + 1].status, QuestTable.rewards[i + 1].title, QuestTable.rewards[i + 1].description);
            if(quests[i].type == 0) {
               ++mainCount;
            } else if(quests[i].type == 1) {
               ++sideCount;
            }
         }

         mainQuests = new Quest[mainCount];
         sideQuests = new Quest[sideCount];
         mainCount = 0;
         sideCount = 0;
         this.mainNotAccepted = 0;
         this.mainInProgress = 0;
         this.mainSubmitted = 0;
         this.mainCompleted = 0;
         this.sideNotAccepted = 0;
         this.sideInProgress = 0;
         this.sideSubmitted = 0;
         this.sideCompleted = 0;

         for(i = 0; i < quests.length; ++i) {
            if(quests[i].type == 0) {
               mainQuests[mainCount] = quests[i];
               switch(mainQuests[mainCount].status) {
               case 0:
                  ++this.mainNotAccepted;
                  break;
               case 100:
                  ++this.mainCompleted;
                  break;
               case 99:
                  ++this.mainSubmitted;
                  break;
               case '\u0001':
                  ++this.mainInProgress;
               }

               ++mainCount;
            } else if(quests[i].type == 1) {
               sideQuests[sideCount] = quests[i];
               switch(sideQuests[sideCount].status) {
               case 0:
                  ++this.sideNotAccepted;
                  break;
               case 100:
                  ++this.sideCompleted;
                  break;
               case 99:
                  ++this.sideSubmitted;
                  break;
               case '\u0001':
                  ++this.sideInProgress;
               }

               ++sideCount;
            }
         }

      }
   }

   public final void refreshCounts() {
      if(quests != null) {
         int i;
         for(i = 0; i < quests.length; ++i) {
            short status;
            quests[i].status = status = QuestTable.rewards[i + 1].status;
         }

         this.mainNotAccepted = 0;
         this.mainInProgress = 0;
         this.mainSubmitted = 0;
         this.mainCompleted = 0;
         this.sideNotAccepted = 0;
         this.sideInProgress = 0;
         this.sideSubmitted = 0;
         this.sideCompleted = 0;

         for(i = 0; i < mainQuests.length; ++i) {
            switch(mainQuests[i].status) {
            case 0:
               ++this.mainNotAccepted;
               break;
            case 100:
               ++this.mainCompleted;
               break;
            case 99:
               ++this.mainSubmitted;
               break;
            case '\u0001':
               ++this.mainInProgress;
            }
         }

         for(i = 0; i < sideQuests.length; ++i) {
            switch(sideQuests[i].status) {
            case 0:
               ++this.sideNotAccepted;
               break;
            case 100:
               ++this.sideCompleted;
               break;
            case 99:
               ++this.sideSubmitted;
               break;
            case '\u0001':
               ++this.sideInProgress;
            }
         }

      }
   }

   public static String describeQuest(String name) {
      if(quests != null) {
         for(int i = 0; i < quests.length; ++i) {
            if(quests[i].getStatusText().equals(name)) {
               String intro = (new StringBuffer()).append("#Equip_2#任务简介:|").append(quests[i].description).toString();
               short id = quests[i].questId;
               if(QuestTable.rewards[id] == null || QuestTable.rewards[id].rewardType1 == -1 && QuestTable.rewards[id].rewardType2 == -1 && QuestTable.rewards[id].itemId1 == -1 && QuestTable.rewards[id].itemId2 == -1) {
                  return intro;
               }

               String text = (new StringBuffer()).append(intro).append("|-|任务完成奖励:|").toString();
               if(QuestTable.rewards[id] != null) {
                  if(QuestTable.rewards[id].rewardType1 != -1) {
                     switch(QuestTable.rewards[id].rewardType1) {
                     case 7:
                        text = (new StringBuffer()).append(text).append("经验:+").append(QuestTable.rewards[id].rewardValue1).toString();
                        break;
                     case 14:
                        text = (new StringBuffer()).append(text).append("金币:+").append(QuestTable.rewards[id].rewardValue1).toString();
                        break;
                     default:
                        break;
                     }

                     if(QuestTable.rewards[id].rewardType2 != -1) {
                        text = (new StringBuffer()).append(text).append("  ").toString();
                     } else if(QuestTable.rewards[id].itemId1 != -1 || QuestTable.rewards[id].itemId2 != -1) {
                        text = (new StringBuffer()).append(text).append("|").toString();
                     }
                  }

                  if(QuestTable.rewards[id].rewardType2 != -1) {
                     switch(QuestTable.rewards[id].rewardType2) {
                     case 7:
                        text = (new StringBuffer()).append(text).append("经验:+").append(QuestTable.rewards[id].rewardValue2).toString();
                        break;
                     case 14:
                        text = (new StringBuffer()).append(text).append("金币:+").append(QuestTable.rewards[id].rewardValue2).toString();
                        break;
                     default:
                        break;
                     }

                     if(QuestTable.rewards[id].itemId1 != -1 || QuestTable.rewards[id].itemId2 != -1) {
                        text = (new StringBuffer()).append(text).append("|").toString();
                     }
                  }

                  if(QuestTable.rewards[id].itemId1 != -1) {
                     text = (new StringBuffer()).append(text).append("#2,23,").append(GameData.petStats[QuestTable.rewards[id].itemId1][0]).append("#").append(Equipment.getTypeLabel(1, QuestTable.rewards[id].itemId1)).append(GameData.petInfo[QuestTable.rewards[id].itemId1][0]).append("x").append(QuestTable.rewards[id].itemCount1).toString();
                     if(QuestTable.rewards[id].itemId2 != -1) {
                        text = (new StringBuffer()).append(text).append("|").toString();
                     }
                  }

                  if(QuestTable.rewards[id].itemId2 != -1) {
                     text = (new StringBuffer()).append(text).append("#2,23,").append(GameData.equipStats[QuestTable.rewards[id].itemId2][0]).append("#").append(Equipment.getTypeLabel(10, QuestTable.rewards[id].itemId2)).append(GameData.equipInfo[QuestTable.rewards[id].itemId2][0]).append("x").append(QuestTable.rewards[id].itemCount2).toString();
                  }
               }

               return text;
            }
         }
      }

      return "";
   }
}
