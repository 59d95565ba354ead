package unnamed;

public final class Quest {
   short questId;
   byte type;
   short status;
   private String title;
   String description;

   public final short getStatus() {
      return this.status;
   }

   public final String getStatusText() {
      StringBuffer buffer = (new StringBuffer()).append(this.title);
      String suffix;
      switch(this.status) {
      case 0:
         suffix = "(未接任务)";
         break;
      case 100:
         suffix = "(已完成)";
         break;
      case 99:
         suffix = "(未提交)";
         break;
      case '\u0001':
         suffix = "(未完成)";
         break;
      default:
         suffix = "";
      }

      return buffer.append(suffix).toString();
   }

   public final String getDescription() {
      return this.description;
   }

   public Quest() {
      this.questId = -1;
   }

   public Quest(short questId, byte type, short status, String title, String description) {
      this.questId = questId;
      this.type = type;
      this.status = status;
      this.title = title;
      this.description = description;
   }

   public final int getStatusColor() {
      switch(this.status) {
      case 0:
         return 16777215;
      case 100:
         return 6379602;
      case 99:
         return 6370326;
      case '\u0001':
         return 11145232;
      default:
         return 0;
      }
   }
}
