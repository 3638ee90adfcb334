/*
 * Builds the start screen in code as a bare ListView whose rows follow TITLES, so row i opens
 * GALLERIES[i].
 */
package brasano.makeup.fr.blueyes.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** The app's start: lists the galleries by title and opens the one tapped. */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

	/**
	 * Kept parallel to TITLES by index; both arrays must keep the same order and length or taps
	 * open the wrong gallery.
	 */
	static final Class<?>[] GALLERIES = { Gallery80635.class, Gallery80636.class, Gallery80637.class,
			Gallery80638.class, Gallery80639.class, Gallery80640.class };
	static final int[] TITLES = { R.string.Gallery80635_activity_title, R.string.Gallery80636_activity_title,
			R.string.Gallery80637_activity_title, R.string.Gallery80638_activity_title,
			R.string.Gallery80639_activity_title, R.string.Gallery80640_activity_title };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resolves each title resource to text, because the ArrayAdapter shows the strings exactly
		// as given.
		String[] titles = new String[TITLES.length];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = getString(TITLES[i]);
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes GALLERIES directly; the adapter holds one row per title, so it
		// stays in range.
		startActivity(new Intent(this, GALLERIES[position]));
	}
}
