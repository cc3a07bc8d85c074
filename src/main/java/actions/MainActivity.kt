/*
 * Shows the search screen. The search button hands the query to PlacesClient, and a coroutine in a
 * MainScope collects client.results and rebuilds the list on each emission. The scope is cancelled
 * in onDestroy, so collecting stops with the activity. Each row shows the name, address and plus
 * code beside Copy and Share buttons, and both buttons get one payload of name and address.
 */
package actions

import actions.places.R
import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

// The search screen: a query, a search button and the places found, each with Copy and Share.
class MainActivity : Activity() {

    private val scope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val client = PlacesClient(getString(R.string.places_api_key))
        val query = findViewById<EditText>(R.id.query)!!
        val list = findViewById<LinearLayout>(R.id.places)!!
        findViewById<Button>(R.id.search)!!.setOnClickListener { client.searchText(query.text.toString()) }
        scope.launch {
            client.results.collect { places ->
                list.removeAllViews()
                for (place in places) {
                    val row = LinearLayout(this@MainActivity)
                    val text = TextView(this@MainActivity)
                    text.text = "${place.name}\n${place.address}\n${place.globalCode}"
                    // Zero width with weight 1 lets the text take whatever room the two buttons
                    // leave.
                    row.addView(text, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
                    val payload = CopyPayload(place.name, place.address)
                    row.addView(button(R.string.copy, CopyAction(this@MainActivity, payload, 1)))
                    row.addView(button(R.string.share, CopyAction(this@MainActivity, payload, 0)))
                    list.addView(row)
                }
            }
        }
    }

    private fun button(label: Int, action: () -> Unit): Button {
        val button = Button(this)
        button.setText(label)
        button.setOnClickListener { action() }
        return button
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
