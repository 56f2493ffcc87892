// Stand-in for SingleDateAndTimePicker's DateWithLabel (the library isn't served here): a date with
// the label the picker shows for it.
package com.github.florent37.singledateandtimepicker.widget

import java.util.Date

class DateWithLabel(val label: String, val date: Date)
