package unnamed;

import android.content.Context;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders application entries by label, in the alphabetical order of the device's language.
 */
public class ApplicationComparator implements Comparator<ApplicationModel.Item> {

    public final Collator collator;

    public ApplicationComparator(Context context) {
        // The locale is taken once, so a language change needs a new comparator.
        collator = Collator.getInstance(context.getResources().getConfiguration().locale);
    }

    @Override
    public int compare(ApplicationModel.Item a, ApplicationModel.Item b) {
        return collator.compare(a.label, b.label);
    }
}
