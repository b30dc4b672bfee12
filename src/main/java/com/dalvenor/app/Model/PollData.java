package com.dalvenor.app.Model;

import com.dalvenor.app.utilities.XMLParser;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A poll as get/poll and set/poll send it: {@code <poll><status/><description/><user_vote/>
 * <total_votes/><option><order/><title/><percent/></option>...</poll>}. user_vote is the order of
 * the option this user chose, empty when the user has not voted.
 */
public class PollData {
    private final String description;
    private final String userVote;
    private final String totalVotes;
    private final ArrayList<HashMap<String, String>> options = new ArrayList<HashMap<String, String>>();

    private PollData(XMLParser parser, Element poll) {
        description = parser.getValue(poll, "description");
        userVote = parser.getValue(poll, "user_vote");
        totalVotes = parser.getValue(poll, "total_votes");
        org.w3c.dom.NodeList optionElements = poll.getElementsByTagName("option");
        for (int i = 0; i < optionElements.getLength(); i++) {
            Element option = (Element) optionElements.item(i);
            HashMap<String, String> fields = new HashMap<String, String>();
            for (String field : new String[]{"order", "title", "percent"})
                fields.put(field, parser.getValue(option, field));
            options.add(fields);
        }
    }

    /** The poll of a reply, or null when the reply is no poll. */
    public static PollData parse(String xml) {
        XMLParser parser = new XMLParser();
        for (Element poll : parser.getElements(xml, "poll"))
            return new PollData(parser, poll);
        return null;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<HashMap<String, String>> getOptions() {
        return options;
    }

    public String getUserVote() {
        return userVote;
    }

    public String getTotalVotes() {
        return totalVotes;
    }
}
