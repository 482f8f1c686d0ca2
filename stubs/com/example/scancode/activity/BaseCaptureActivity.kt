// Stand-in for the scanner module (not served here, and no camera): the code is typed in, and the
// button finishes with RESULT_OK and the code in "Scan_result"; back finishes with RESULT_CANCELED.
package com.example.scancode.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

class BaseCaptureActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val code = EditText(this)
        code.id = android.R.id.edit
        val done = Button(this)
        done.id = android.R.id.button1
        done.text = "OK"
        done.setOnClickListener {
            setResult(RESULT_OK, Intent().putExtra("Scan_result", code.text.toString()))
            finish()
        }
        val layout = LinearLayout(this)
        layout.addView(code)
        layout.addView(done)
        setContentView(layout)
    }
}
