/**
 * The SEL_EVENT choice: the hint line and the option labels shown by showMessage, the speaker,
 * and for each option the id of the speaker's event entry that runs when it is chosen.
 */
public class SelectEvent extends Dialog {
   String hint;
   String[] labels;
   Sprite speaker;
   /**
    * Indexed like labels: choosing the option at index i runs the entry answers[i].
    */
   int[] answers;

   SelectEvent(int type, String hint, String[] labels, Sprite speaker, int[] answers) {
      super(type);
      this.hint = hint;
      this.labels = labels;
      this.speaker = speaker;
      this.answers = answers;
   }
}
